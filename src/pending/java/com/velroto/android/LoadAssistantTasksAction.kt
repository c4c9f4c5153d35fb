package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.WorkerAssistantTask
import kotlinx.coroutines.CoroutineScope

internal fun loadAssistantTasksAction(
    workerSecret: String,
    scope: CoroutineScope,
    assistantTasksMessage: MutableState<String>,
    assistantTasksLoading: MutableState<Boolean>,
    assistantTasks: MutableState<List<WorkerAssistantTask>>
): () -> Unit {
    // Returns the load as a callback, so callers can pass it straight as onClick.
    return {
        loadAssistantTasks(workerSecret, scope, assistantTasksMessage, assistantTasksLoading, assistantTasks)
    }
}
