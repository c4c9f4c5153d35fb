/*
 * Handles choosing a visit: it stores the visit id as the selected schedule, then recomputes the
 * preselected subtask from the directory for the current job.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

import com.velroto.android.data.WorkerDirectory
import com.velroto.android.data.WorkerJobSubtask

internal class VisitPicked(
    private val directory: WorkerDirectory,
    private val selectedScheduleId: MutableState<String>,
    private val jobId: MutableState<String>,
    private val selectedSubtaskId: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(visitId: String) {
        // The job match ignores case, and empty scheduleIds counts as any visit. Example: two
        // startable subtasks of this job with sequences 3 and 1 yield the sequence-1 id. If none
        // qualify, selectedSubtaskId is cleared.
        selectedScheduleId.value = visitId
        // Preselect the lowest-sequence startable subtask of the current job for this visit.
        selectedSubtaskId.value = directory.jobSubtasks
            .filter { subtask: WorkerJobSubtask -> subtask.jobId.equals(jobId.value, ignoreCase = true) }
            .filter { subtask -> subtask.scheduleIds.isEmpty() || subtask.scheduleIds.contains(visitId) }
            .filter { subtask -> subtask.isStartable }
            .minByOrNull { subtask -> subtask.sequence }
            ?.id
            .orEmpty()
    }
}
