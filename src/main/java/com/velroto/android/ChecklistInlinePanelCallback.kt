package com.velroto.android

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velroto.android.data.ChecklistAnswer
import com.velroto.android.data.ChecklistCompletionStore
import com.velroto.android.data.ChecklistSubmissionRequest
import com.velroto.android.data.ChecklistTemplate
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerAuthService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The assistant's checklist submit: sent at once, or kept on the device when the upload fails.
 * (The team leader's ChecklistSubmitHandler is another class.)
 */
internal class ChecklistInlinePanelCallback(
    private val scope: CoroutineScope,
    private val checklistLoading: MutableState<Boolean>,
    private val checklistMessage: MutableState<String>,
    private val template: ChecklistTemplate,
    private val assistantCode: String,
    private val workDate: String,
    private val ctx: Context,
    private val checklists: MutableState<List<ChecklistTemplate>>,
    private val activeChecklist: MutableState<ChecklistTemplate?>,
    private val syncManager: SyncManager,
    private val pendingEvents: MutableState<Int>,
) : (Map<String, String>) -> Unit {
    override fun invoke(selectedAnswers: Map<String, String>) {
        // The spinner and an empty message show before the coroutine starts.
        checklistLoading.value = true
        checklistMessage.value = ""
        scope.launch {
            val templateId = template.id
            val submittedAnswers = mutableListOf<ChecklistAnswer>()
            for (item in template.items) {
                // A blank custom label falls back to the answer type, so "pass_fail" gives
                // "Pass"/"Fail", "good_bad" gives "Good"/"Bad" and any other type gives "Yes"/"No".
                val positiveLabel = item.positiveLabel?.trim().orEmpty().ifEmpty {
                    when (item.answerType?.trim()?.lowercase()) {
                        "good_bad" -> "Good"
                        "pass_fail" -> "Pass"
                        else -> "Yes"
                    }
                }
                val negativeLabel = item.negativeLabel?.trim().orEmpty().ifEmpty {
                    when (item.answerType?.trim()?.lowercase()) {
                        "good_bad" -> "Bad"
                        "pass_fail" -> "Fail"
                        else -> "No"
                    }
                }
                // The notApplicableLabel wins over naLabel, and "N/A" applies only when both are
                // blank.
                val naLabel = item.notApplicableLabel?.trim().orEmpty().ifEmpty { item.naLabel?.trim().orEmpty() }.ifEmpty { "N/A" }
                val answer = selectedAnswers[item.id].orEmpty()
                // True only for an exact match with the positive label; negative, N/A and
                // unanswered all give false.
                val isPositive = answer == positiveLabel
                submittedAnswers.add(
                    ChecklistAnswer(
                        itemId = item.id,
                        label = item.label,
                        checked = isPositive,
                        selectedLabel = answer,
                        positiveLabel = positiveLabel,
                        negativeLabel = negativeLabel,
                        allowNotApplicable = item.allowNotApplicable,
                        notApplicableLabel = if (item.allowNotApplicable == true) naLabel else null,
                        answerState = when (answer) {
                            // Branches are checked in order, so if two labels are equal the
                            // positive status wins; an unanswered item (empty string) gets a null
                            // status unless a label is also empty.
                            positiveLabel -> "positive"
                            negativeLabel -> "negative"
                            naLabel -> "not_applicable"
                            else -> null
                        },
                    ),
                )
            }
            val submission = ChecklistSubmissionRequest(
                templateId = templateId,
                employeeId = assistantCode,
                workDate = workDate,
                vehicleId = "",
                answers = submittedAnswers,
                photoIds = emptyList(),
            )
            val submitResult = withContext(Dispatchers.IO) {
                WorkerAuthService.submitChecklist(readPref(ctx, "velroto_id_token"), submission)
            }
            // Loading is cleared before branching so it ends on success and failure alike.
            checklistLoading.value = false
            if (submitResult.isSuccess) {
                ChecklistCompletionStore(ctx).markCompleted(template.id, assistantCode, workDate)
                val remainingChecklists = checklists.value.filter { it.id != template.id }
                checklists.value = remainingChecklists
                // After filtering, this picks the first remaining checklist, or null when none are
                // left.
                activeChecklist.value = checklists.value.firstOrNull { it.id != template.id }
                checklistMessage.value =
                    if (checklists.value.isEmpty()) "All due checklists completed." else "${checklists.value.size} checklist(s) still due."
            } else {
                // Upload failed: keep the submission locally so it syncs later
                syncManager.queueChecklistSubmission(submission)
                // Both outcomes mark the checklist completed and drop it, so a queued upload is
                // not shown as still due.
                ChecklistCompletionStore(ctx).markCompleted(template.id, assistantCode, workDate)
                val remainingChecklists = checklists.value.filter { it.id != template.id }
                checklists.value = remainingChecklists
                activeChecklist.value = checklists.value.firstOrNull { it.id != template.id }
                // The count covers both queued events and queued checklists, read after this
                // submission was queued.
                pendingEvents.value = syncManager.pendingEventCount() + syncManager.pendingChecklistCount()
                checklistMessage.value =
                    "Checklist saved on this device and will sync when internet is available."
            }
        }
    }
}
