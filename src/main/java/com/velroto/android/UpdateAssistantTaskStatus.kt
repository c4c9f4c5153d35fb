package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.WorkerAssistantTask
import com.velroto.android.data.WorkerAuthService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sends one task's new status and puts the server's copy in the list. The server may answer
 * without the task; the list then shows the status that was sent.
 */
internal fun updateAssistantTaskStatus(
    workerSecret: String,
    scope: CoroutineScope,
    assistantTasksLoading: MutableState<Boolean>,
    assistantTasksMessage: MutableState<String>,
    assistantTasks: MutableState<List<WorkerAssistantTask>>,
    task: WorkerAssistantTask,
    status: String
) {
    assistantTasksLoading.value = true
    scope.launch {
        val result = withContext(Dispatchers.IO) { WorkerAuthService.updateAssistantTaskStatus(workerSecret, task.id, status) }
        assistantTasksLoading.value = false
        result
            .onSuccess { updated ->
                val saved = updated ?: task.copy(status = status)
                assistantTasks.value = assistantTasks.value.map { if (it.id == task.id) saved else it }
                assistantTasksMessage.value = if (status == "completed") "Task completed." else "Task started."
            }
            .onFailure { assistantTasksMessage.value = it.message ?: "Task could not be updated." }
    }
}
