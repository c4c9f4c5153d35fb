/*
 * Turns a user's checklist answers into a submission request, sends it off the main thread and
 * updates Compose state with the outcome. The handler is itself a function from an
 * item-id-to-label map to Unit, so a screen can use it as a submit callback. Whether the send
 * succeeds or fails, the checklist is then marked completed for the employee and date, removed
 * from the due list, and the next due checklist becomes active. Only the message text differs
 * between the two outcomes.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

import com.velroto.android.data.ChecklistAnswer
import com.velroto.android.data.ChecklistCompletionStore
import com.velroto.android.data.ChecklistItem
import com.velroto.android.data.ChecklistSubmissionRequest
import com.velroto.android.data.ChecklistTemplate
import com.velroto.android.data.SyncManager
import com.velroto.android.domain.WorkdayEngine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the shared MutableState objects that the launched coroutine writes loading, message,
 * due-list and active-checklist changes into.
 */
internal class ChecklistSubmitHandler(
    private val scope: CoroutineScope,
    private val workflowChecklistLoading: MutableState<Boolean>,
    private val workflowChecklistMessage: MutableState<String>,
    private val template: ChecklistTemplate,
    private val engine: WorkdayEngine,
    private val workDate: String,
    private val workerSecret: String,
    private val checklistCompletionStore: ChecklistCompletionStore,
    private val workflowChecklists: MutableState<List<ChecklistTemplate>>,
    private val activeWorkflowChecklist: MutableState<ChecklistTemplate?>,
    private val syncManager: SyncManager
) : (Map<String, String>) -> Unit {
    /**
     * selectedAnswers maps item id to the label the user picked; items missing from the map are
     * still sent, with an empty selection.
     */
    override fun invoke(selectedAnswers: Map<String, String>) {
            // Set before launching so the loading indicator and cleared message show at once,
            // before the request is built.
            workflowChecklistLoading.value = true
            workflowChecklistMessage.value = ""
            scope.launch {
                val request = ChecklistSubmissionRequest(
                    templateId = template.id,
                    employeeId = engine.record.employeeId,
                    workDate = workDate,
                    vehicleId = engine.record.vehicleId.orEmpty(),
                    answers = template.items.map { item: ChecklistItem ->
                        // Blank labels fall back to defaults chosen by the item's answer type
                        val positive = item.positiveLabel?.trim().orEmpty().ifEmpty {
                            // For example, an item with answerType " Pass_Fail " and a blank
                            // positiveLabel gets "Pass"; a null or unrecognised type gets "Yes".
                            when (item.answerType?.trim()?.lowercase()) {
                                "pass_fail" -> "Pass"
                                "good_bad" -> "Good"
                                else -> "Yes"
                            }
                        }
                        val negative = item.negativeLabel?.trim().orEmpty().ifEmpty {
                            when (item.answerType?.trim()?.lowercase()) {
                                "pass_fail" -> "Fail"
                                "good_bad" -> "Bad"
                                else -> "No"
                            }
                        }
                        // Tries notApplicableLabel, then naLabel, then "N/A", each trimmed; the
                        // result is sent only when allowNotApplicable is true.
                        val notApplicable = item.notApplicableLabel?.trim().orEmpty()
                            .ifEmpty { item.naLabel?.trim().orEmpty() }
                            .ifEmpty { "N/A" }
                        // An unanswered item becomes "". That matches no label, so checked is
                        // false and answerState is null.
                        val answer = selectedAnswers[item.id].orEmpty()
                        ChecklistAnswer(
                            itemId = item.id,
                            label = item.label,
                            checked = answer == positive,
                            selectedLabel = answer,
                            positiveLabel = positive,
                            negativeLabel = negative,
                            allowNotApplicable = item.allowNotApplicable,
                            notApplicableLabel = if (item.allowNotApplicable == true) notApplicable else null,
                            answerState = when (answer) {
                                // Branches are tried in order, so if a template gives two outcomes
                                // the same label, the answer is classified as the earlier one.
                                positive -> "positive"
                                negative -> "negative"
                                notApplicable -> "not_applicable"
                                else -> null
                            }
                        )
                    },
                    photoIds = emptyList()
                )
                // The request runs on the IO dispatcher, and its Result comes back to the
                // launching context before any state is touched.
                val result = withContext(Dispatchers.IO) {
                    submitChecklistRequest(workerSecret, request)
                }
                // Cleared before branching so loading stops on both outcomes.
                workflowChecklistLoading.value = false
                result.onSuccess {
                    checklistCompletionStore.markCompleted(template.id, engine.record.employeeId, workDate)
                    workflowChecklists.value =
                        workflowChecklists.value.filterNot { it.id == template.id }
                    // After the filter no entry has template.id, so this picks the first still-due
                    // checklist, or null when none remain.
                    activeWorkflowChecklist.value =
                        workflowChecklists.value.firstOrNull { it.id != template.id }
                    // For example, three due checklists before submitting leave remaining at 2 and
                    // the message "2 checklist(s) still due."
                    val remaining = workflowChecklists.value.size
                    workflowChecklistMessage.value =
                        if (remaining == 0) "All due checklists completed." else "$remaining checklist(s) still due."
                }.onFailure {
                    // Offline or failed: queue for later sync and still treat the checklist as done locally
                    syncManager.queueChecklistSubmission(request)
                    // Completion is recorded locally even though the server has not accepted it,
                    // and the due list and active checklist change just as on success.
                    checklistCompletionStore.markCompleted(template.id, engine.record.employeeId, workDate)
                    workflowChecklists.value =
                        workflowChecklists.value.filterNot { it.id == template.id }
                    activeWorkflowChecklist.value =
                        workflowChecklists.value.firstOrNull { it.id != template.id }
                    workflowChecklistMessage.value =
                        "Checklist saved on this device and will sync when internet is available."
                }
            }
    }
}
