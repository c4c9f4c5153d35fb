package com.velroto.android

import androidx.compose.runtime.Composable
import com.velroto.android.data.WorkerDirectory

/** The team leader's day: the start-day screen until a day runs, then the workday screen. */
@Composable
internal fun TeamLeaderDay(
    directory: WorkerDirectory,
    workerSecret: String,
    employeeCode: String,
    directoryLoading: Boolean,
    onRefreshDirectory: () -> Unit,
    onContinueAsAssistant: () -> Unit,
    onLogout: () -> Unit,
) {
    AppSurface("Start Day", employeeCode) {
        PrimaryActionButton(
            text = if (directoryLoading) "Refreshing Job Schedule..." else "Refresh Job Schedule",
            enabled = !directoryLoading,
            onClick = onRefreshDirectory,
        )
        SecondaryActionButton("Log out", onClick = onLogout)
    }
}
