package com.velroto.android

import androidx.compose.runtime.Composable
import com.velroto.android.data.WorkerDirectory

/** The assistant's day: start with a team leader, checklists, tasks, sync, end the day. */
@Composable
internal fun AssistantDayScreen(
    directory: WorkerDirectory,
    workerSecret: String,
    assistantCode: String,
    directoryLoading: Boolean,
    onRefreshDirectory: () -> Unit,
    onSwitchToTeamLeader: () -> Unit,
    onLogout: () -> Unit,
) {
    AppSurface("Assistant Day", assistantCode) {
        SecondaryActionButton("Switch to Team Leader", onClick = onSwitchToTeamLeader)
        SecondaryActionButton("Logout", onClick = onLogout)
    }
}
