/*
 * Edits the closing job description and chooses between two status codes. Text changes go through
 * JobDescriptionUpdater, and the selected code goes through JobStatusChangeHandler, both writing
 * into the caller's state holders.
 */
package com.velroto.android

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velroto.android.domain.JobStatus

@RequiresApi(Build.VERSION_CODES.O)
@Composable
internal fun JobDescriptionStatusContent(
    sectionCard: ColumnScope,
    jobDescState: MutableState<String>,
    jobStatusState: MutableState<JobStatus>
) {
    with(sectionCard) {
        DDWorkflowTextField(
            label = "End job description",
            value = jobDescState.value,
            onValueChange = JobDescriptionUpdater(jobDescState)
        )

        // Each option pairs a display label with a code. The current value passed in is the
        // JobStatus enum constant's name.
        CodeDropdown(
            label = "Status",
            options = listOf(
                "Complete" to "complete",
                "Return Required" to "returnRequired"
            ),
            value = jobStatusState.value.name,
            onSelected = JobStatusChangeHandler(jobStatusState)
        )

    }
}
