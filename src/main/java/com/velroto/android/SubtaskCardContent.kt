/*
 * Renders one subtask's body in a column: the title, an optional description, a checkbox per
 * checklist item, one row per evidence requirement, and then either a blocker form or a blocked
 * notice. All values live in caller-owned snapshot state. The small callable handler classes write
 * user edits back into those maps and states. Media evidence is only checked for presence across
 * the three job-level id lists, while other types are typed in as text.
 */
package com.velroto.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.velroto.android.data.WorkerJobSubtask
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.WorkdayEngine

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.SubtaskCardContent(
    subtask: WorkerJobSubtask,
    subtaskChecklistValues: SnapshotStateMap<String, Boolean>,
    subtaskEvidenceValues: SnapshotStateMap<String, String>,
    jobCardScanIds: SnapshotStateList<String>,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    subtaskMarkedBlocked: MutableState<Boolean>,
    subtaskBlockReason: MutableState<String>,
    subtaskCanContinue: MutableState<Boolean>,
    subtaskBusy: MutableState<Boolean>,
    workerSecret: String,
    scope: CoroutineScope,
    subtaskMessage: MutableState<String>,
    engine: WorkdayEngine,
    jobStatus: MutableState<JobStatus>,
) {
    Text(subtask.displayTitle, color = DDModernNavy, fontWeight = FontWeight.Black)
    if (subtask.description.isNotBlank()) Text(subtask.description, color = DDModernSlate)
    subtask.checklistDefinition.forEach { item ->
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // A key that is absent from the map shows as unchecked, the same as false, so
            // unanswered items need no entry.
            Checkbox(
                checked = subtaskChecklistValues[item.responseKey] == true,
                onCheckedChange = ChecklistValueChanged(subtaskChecklistValues, item),
            )
            Text(item.displayLabel, color = DDModernNavy, fontWeight = FontWeight.Bold)
        }
    }

    subtask.evidenceRequirements.forEach { requirement ->
        val type = requirement.type.orEmpty().lowercase()
        // Media evidence is captured elsewhere; only its presence is shown here
        if (type in listOf("photo", "document", "signature")) {
            // The requirement counts as met once a matching id is found in any of the scan,
            // before-photo or after-photo lists.
            val done = workdayScreenEvidenceMediaId(jobCardScanIds, jobBeforePhotoIds, jobAfterPhotoIds, requirement) != null
            val note = if (done) "✓" else "○"
            Text(
                "$note ${requirement.displayLabel}${if (requirement.required != false) " *" else ""}",
                color = if (done) DDModernBlue else MaterialTheme.colorScheme.error,
                fontWeight = FontWeight.Bold,
            )
        } else {
            // Typed evidence is keyed by requirementKey. A missing entry shows an empty field
            // until the first edit stores a value.
            DDWorkflowTextField(
                subtaskEvidenceValues[requirement.requirementKey].orEmpty(),
                EvidenceValueChanged(subtaskEvidenceValues, requirement),
                "${requirement.displayLabel}${if (requirement.required != false) " *" else ""}",
            )
        }
    }

    // Once the subtask is marked blocked, the whole blocker form is swapped for a notice, so it
    // cannot be blocked a second time from here.
    if (!subtaskMarkedBlocked.value) {
        DDWorkflowTextField(subtaskBlockReason.value, BlockReasonChanged(subtaskBlockReason), "Blocker reason")
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Checkbox(
                checked = subtaskCanContinue.value,
                onCheckedChange = CanContinueChanged(subtaskCanContinue),
            )
            Text("Other work can continue on this visit", color = DDModernSlate, fontWeight = FontWeight.Bold)
        }
        // The blocker goes to the server; a recorded blocker makes the job return-required.
        OutlinedButton(
            onClick = BlockSubtaskAction(
                workerSecret, scope, subtaskMessage, subtaskBusy, subtask, engine, subtaskBlockReason,
                subtaskCanContinue, subtaskMarkedBlocked, jobStatus,
            ),
            enabled = subtaskBlockReason.value.isNotBlank() && !subtaskBusy.value,
            modifier = Modifier.fillMaxWidth(),
            content = MarkSubtaskBlockedLabel,
        )
    } else {
        Text("This Subtask is recorded as blocked.", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
    }

    // Status text from the block action appears only when it is non-blank.
    if (subtaskMessage.value.isNotBlank()) {
        Text(subtaskMessage.value, color = DDModernSlate, fontWeight = FontWeight.Bold)
    }
}
