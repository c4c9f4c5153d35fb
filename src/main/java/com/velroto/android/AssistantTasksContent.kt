/*
 * Returns the body of a column section that shows the assistant's task list with a loading line, a
 * message line and a refresh button. The refresh action and both per-task status actions receive
 * the same assistantTasksLoading, assistantTasksMessage and assistantTasks holders. One loading
 * flag therefore disables the refresh button and is passed as updating to every card.
 */
package com.velroto.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velroto.android.data.WorkerAssistantTask
import kotlinx.coroutines.CoroutineScope

// Section card content listing the assistant tasks with refresh and status actions.
@Composable
internal fun assistantTasksContent(
    assistantTasksLoading: MutableState<Boolean>,
    assistantTasksMessage: MutableState<String>,
    workerSecret: String,
    scope: CoroutineScope,
    assistantTasks: MutableState<List<WorkerAssistantTask>>
): @Composable ColumnScope.() -> Unit = {
        if (assistantTasksLoading.value) {
            // Can show together with the message line below, because the two states are read
            // separately.
            Text("Loading assistant tasks...")
        }
        if (assistantTasksMessage.value.isNotBlank()) {
            Text(assistantTasksMessage.value)
        }
        AssistantPrimaryActionButton(
            text = if (assistantTasksLoading.value) "Refreshing Tasks..." else "Refresh Tasks",
            onClick = loadAssistantTasksAction(
                workerSecret = workerSecret,
                scope = scope,
                assistantTasksMessage = assistantTasksMessage,
                assistantTasksLoading = assistantTasksLoading,
                assistantTasks = assistantTasks
            ),
            enabled = !assistantTasksLoading.value
        )
        if (assistantTasks.value.isEmpty()) {
            // loadAssistantTasks replaces the list only on success, so after a failed refresh this
            // text or the earlier cards stay on screen.
            Text("No assigned assistant tasks right now.")
        } else {
            // Each card gets lambdas built for its own task, and they are rebuilt on every
            // recomposition from the current list.
            assistantTasks.value.forEach { task ->
                AssistantTaskCard(
                    task = task,
                    updating = assistantTasksLoading.value,
                    onStart = markTaskInProgressAction(
                        task = task,
                        workerSecret = workerSecret,
                        scope = scope,
                        assistantTasksLoading = assistantTasksLoading,
                        assistantTasksMessage = assistantTasksMessage,
                        assistantTasks = assistantTasks
                    ),
                    onComplete = markTaskCompletedAction(
                        task = task,
                        workerSecret = workerSecret,
                        scope = scope,
                        assistantTasksLoading = assistantTasksLoading,
                        assistantTasksMessage = assistantTasksMessage,
                        assistantTasks = assistantTasks
                    )
                )
            }
        }
}
