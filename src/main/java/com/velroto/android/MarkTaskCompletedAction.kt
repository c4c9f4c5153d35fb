/*
 * Builds the Complete handler for one task card. It sends the status string "completed" through
 * updateAssistantTaskStatus together with the list's shared states.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.WorkerAssistantTask
import kotlinx.coroutines.CoroutineScope

internal fun markTaskCompletedAction(
    task: WorkerAssistantTask,
    workerSecret: String,
    scope: CoroutineScope,
    assistantTasksLoading: MutableState<Boolean>,
    assistantTasksMessage: MutableState<String>,
    assistantTasks: MutableState<List<WorkerAssistantTask>>
): () -> Unit {
    return {
        // Arguments are passed by position, so their order must match the parameters of
        // updateAssistantTaskStatus.
        updateAssistantTaskStatus(
            workerSecret,
            scope,
            assistantTasksLoading,
            assistantTasksMessage,
            assistantTasks,
            task,
            "completed"
        )
    }
}
