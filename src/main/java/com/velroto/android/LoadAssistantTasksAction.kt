/*
 * Turns a task reload into a click handler and also performs the reload. The loading flag is
 * raised, the fetch runs on the IO dispatcher, and the outcome is written back to the shared
 * states in the scope's coroutine.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.WorkerAssistantTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun loadAssistantTasksAction(
    workerSecret: String,
    scope: CoroutineScope,
    assistantTasksMessage: MutableState<String>,
    assistantTasksLoading: MutableState<Boolean>,
    assistantTasks: MutableState<List<WorkerAssistantTask>>
): () -> Unit {
    return {
        loadAssistantTasks(workerSecret, scope, assistantTasksMessage, assistantTasksLoading, assistantTasks)
    }
}

/** Reloads the assistant's tasks; the list and message on screen stay until the answer comes. */
internal fun loadAssistantTasks(
    workerSecret: String,
    scope: CoroutineScope,
    assistantTasksMessage: MutableState<String>,
    assistantTasksLoading: MutableState<Boolean>,
    assistantTasks: MutableState<List<WorkerAssistantTask>>
) {
    // Raised before launch, so it is already true before the coroutine first runs.
    assistantTasksLoading.value = true
    scope.launch {
        val result = withContext(Dispatchers.IO) { FetchAssistantTasksResult(workerSecret)() }
        // Cleared before the result is examined, so both success and failure end loading.
        assistantTasksLoading.value = false
        // On failure the exception message is shown, or the fixed text when that message is null,
        // and the old list is kept.
        result
            .onSuccess {
                assistantTasks.value = it
                assistantTasksMessage.value = ""
            }
            .onFailure { assistantTasksMessage.value = it.message ?: "Assistant tasks could not be loaded." }
    }
}
