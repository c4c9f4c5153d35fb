/*
 * Fetches the due checklists on the IO dispatcher, then filters them back in the caller's scope.
 * Inactive templates are dropped, as are templates that ChecklistCompletionStore has marked done
 * for this assistant and date. The remaining list is published with a count message. The loading
 * flag and the message are reset before the launch, so the UI shows the spinner at once.
 */
package com.velroto.android

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velroto.android.data.ChecklistCompletionStore
import com.velroto.android.data.ChecklistTemplate
import com.velroto.android.data.WorkerAuthService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the assistant's checklists due today. One already done on this device stays done while
 * its queued upload waits, so it is not offered again. No checklist is open after a load.
 */
internal fun loadChecklists(
    assistantCode: String,
    workerSecret: String,
    scope: CoroutineScope,
    checklistLoading: MutableState<Boolean>,
    checklistMessage: MutableState<String>,
    workDate: String,
    ctx: Context,
    checklists: MutableState<List<ChecklistTemplate>>,
    activeChecklist: MutableState<ChecklistTemplate?>,
) {
    checklistLoading.value = true
    checklistMessage.value = ""
    scope.launch {
        val result = withContext(Dispatchers.IO) { WorkerAuthService.fetchDueChecklists(workerSecret, assistantCode, workDate) }
        // Cleared before the result is inspected, so the spinner stops on failure as well.
        checklistLoading.value = false
        result
            .onSuccess { due ->
                val completed = ChecklistCompletionStore(ctx).completedTemplateIds(assistantCode, workDate)
                // For example, three due templates with one inactive and one completed here leave
                // one, and the message reads "1 checklist(s) due."
                checklists.value = due.templates.filter { it.active && it.id !in completed }
                activeChecklist.value = null
                checklistMessage.value =
                    if (checklists.value.isEmpty()) "No checklists due today." else "${checklists.value.size} checklist(s) due."
            }
            .onFailure { checklistMessage.value = it.message ?: "Checklists could not be loaded." }
    }
}
