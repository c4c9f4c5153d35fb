package com.velroto.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.WorkerDirectory
import com.velroto.android.data.isActiveWorkday
import com.velroto.android.domain.WorkdayEngine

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
    val ctx = LocalContext.current
    // A day in progress when the app was closed is resumed from its saved snapshot.
    val engine = remember {
        mutableStateOf(ActiveWorkdayStore(ctx).getActiveWorkday()?.takeIf { it.isActiveWorkday }?.engineSnapshot?.let(::WorkdayEngine))
    }
    val closedMessage = remember { mutableStateOf("") }
    val running = engine.value
    if (running == null) {
        StartDayScreen(directory, workerSecret, employeeCode, directoryLoading, onRefreshDirectory, onLogout, engine, closedMessage.value)
    } else {
        WorkdayScreen(running, directory, workerSecret, directoryLoading, onRefreshDirectory, onContinueAsAssistant, onLogout) { message, _ ->
            closedMessage.value = message
            engine.value = null
        }
    }
}
