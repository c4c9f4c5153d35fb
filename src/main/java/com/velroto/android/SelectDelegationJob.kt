/*
 * Handles a job being picked in the delegation form. It always stores the picked id and may seed
 * the title.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.WorkerPlannedJob

internal class SelectDelegationJob(
    private val plannedJobs: List<WorkerPlannedJob>,
    private val delegationJobId: MutableState<String>,
    private val delegationTitle: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(selected: String) {
        delegationJobId.value = selected
        // Suggest a title only when the user has not typed one yet.
        if (delegationTitle.value.isBlank()) {
            plannedJobs.firstOrNull { it.jobId == selected }?.let { job ->
                delegationTitle.value = "Help with ${job.jobId}"
            }
        }
    }
}
