/*
 * Maps a selected status string onto the shared job status state.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.domain.JobStatus

internal class JobStatusChangeHandler(
    private val jobStatusState: MutableState<JobStatus>,
) : (String) -> Unit {
    override fun invoke(selected: String) {
        // Any value other than "returnRequired", including blank, becomes complete.
        jobStatusState.value = if (selected == "returnRequired") JobStatus.returnRequired else JobStatus.complete
    }
}
