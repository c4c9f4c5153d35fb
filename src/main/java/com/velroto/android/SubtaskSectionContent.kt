/*
 * Renders a column's subtask section: a dropdown picks a subtask by id, then the chosen subtask's
 * description, priority and status, checklist checkboxes and evidence requirements appear below
 * it. Checklist answers and typed evidence are kept in shared snapshot maps keyed by response and
 * requirement keys, and both maps are emptied whenever the selection changes. Media evidence is
 * not entered here; its status is looked up in the job's card scan and before and after photo id
 * lists.
 */
package com.velroto.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import com.velroto.android.data.WorkerJobSubtask

@Composable
internal fun ColumnScope.SubtaskSectionContent(
    availableJobSubtasks: List<WorkerJobSubtask>,
    selectedJobSubtask: WorkerJobSubtask?,
    selectedSubtaskIdState: MutableState<String>,
    subtaskChecklistValues: SnapshotStateMap<String, Boolean>,
    subtaskEvidenceValues: SnapshotStateMap<String, String>,
    jobCardScanIds: SnapshotStateList<String>,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
) {
    // Each option pairs a subtask's display title with its id, so the stored selection is the id
    // rather than the title.
    CodeDropdown(
        label = "Subtask",
        options = availableJobSubtasks.map { it.displayTitle to it.id },
        value = selectedSubtaskIdState.value,
        onSelected = { selected ->
            // Answers entered for the previously selected subtask are discarded.
            selectedSubtaskIdState.value = selected
            subtaskChecklistValues.clear()
            subtaskEvidenceValues.clear()
        },
    )
    // The subtask object arrives separately from the id state; while it is null, only the dropdown
    // is drawn.
    selectedJobSubtask?.let { subtask ->
        Text(subtask.description, color = DDModernSlate)
        // For example, priority "high" and status "in_progress" render as "High • In progress".
        Text(
            "${subtask.priority.replaceFirstChar { it.uppercase() }} • ${subtask.status.replace('_', ' ').replaceFirstChar { it.uppercase() }}",
            color = DDModernBlue,
            fontWeight = FontWeight.Bold,
        )
        subtask.checklistDefinition.forEach { item ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A key with no entry counts as unchecked, so after the maps are cleared every box
                // shows empty.
                val checked = subtaskChecklistValues[item.responseKey] == true
                Checkbox(
                    checked = checked,
                    onCheckedChange = { isChecked ->
                        subtaskChecklistValues[item.responseKey] = isChecked
                    },
                )
                Text(item.displayLabel, color = DDModernNavy, fontWeight = FontWeight.Bold)
            }
        }
        // Type matching ignores case, and a null type becomes an empty string, which falls through
        // to the text field branch.
        subtask.evidenceRequirements.forEach { requirement ->
            val type = requirement.type.orEmpty().lowercase()
            // Media evidence is attached elsewhere; only its status is shown here.
            if (listOf("photo", "document", "signature").contains(type)) {
                // A requirement counts as attached when the lookup over the three media id lists
                // returns any id at all.
                val attached = workdayScreenEvidenceMediaId(
                    jobCardScans = jobCardScanIds,
                    beforePhotos = jobBeforePhotoIds,
                    afterPhotos = jobAfterPhotoIds,
                    requirement = requirement,
                ) != null
                // The asterisk is added unless required is explicitly false, so a null value is
                // shown as required.
                Text(
                    "${if (attached) "✓" else "○"} ${requirement.displayLabel}${if (requirement.required == false) "" else " *"}",
                    color = if (attached) DDModernBlue else MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.Bold,
                )
            } else {
                // Typed evidence is read and written under requirementKey; a missing entry shows
                // as an empty field.
                DDWorkflowTextField(
                    label = "${requirement.displayLabel}${if (requirement.required == false) "" else " *"}",
                    value = subtaskEvidenceValues[requirement.requirementKey].orEmpty(),
                    onValueChange = { subtaskEvidenceValues[requirement.requirementKey] = it },
                )
            }
        }
    }
}
