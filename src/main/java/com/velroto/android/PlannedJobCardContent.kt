/*
 * Draws the body of one planned job's card. The header row shows the schedule and status, followed
 * by an optional description, site ID and call button. A footer row says whether the job is done
 * and holds a button that opens the job. The dial and open buttons get their click handlers from
 * DialPhoneAction and SelectPlannedJobAction. The shared MutableState holders are passed straight
 * through, so the open handler can point the screen at this job.
 */
package com.velroto.android

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.velroto.android.data.WorkerPlannedJob
import com.velroto.android.domain.WorkdayEngine

/**
 * Each MutableState belongs to the caller and is only forwarded here, so writes made on click
 * reach every other reader of the same holders.
 */
internal class PlannedJobCardContent(
    private val plannedJob: WorkerPlannedJob,
    private val schedule: String,
    private val ctx: Context,
    private val engine: WorkdayEngine,
    private val selectedJobIdState: MutableState<String>,
    private val jobIdState: MutableState<String>,
    private val jobClientState: MutableState<String>,
    private val jobSiteState: MutableState<String>,
    private val jobDescState: MutableState<String>,
    private val selectedWorkdayTabState: MutableState<WorkdayTab>,
    private val currentViewState: MutableState<WorkdayView>
) : @Composable (ColumnScope) -> Unit {
@Composable
override fun invoke(sectionScope: ColumnScope) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // When the schedule string is blank, the placeholder is shown instead, so the
                    // header's first cell is never empty.
                    Text(
                        schedule.ifBlank { "Schedule not set" },
                        color = DDModernSlate,
                        fontWeight = FontWeight.Bold
                    )
                    // A blank status falls back to "Ready", and only the first character is
                    // uppercased. For example, "in progress" becomes "In progress", and the rest
                    // of the text keeps its case.
                    PillText(
                        plannedJob.status.ifBlank { "Ready" }
                            .replaceFirstChar { char -> char.uppercase() },
                        DDModernBlue
                    )
                }
                // When the description is blank, the line is left out completely rather than
                // rendered as empty text.
                if (plannedJob.description.isNotBlank()) {
                    Text(
                        plannedJob.description,
                        color = DDModernSlate,
                        fontWeight = FontWeight.Bold
                    )
                }
                // siteCode may be null; a null, empty or whitespace-only value skips this line.
                plannedJob.siteCode.takeIf { value -> !value.isNullOrBlank() }?.let { siteCode ->
                    Text(
                        "Site ID: $siteCode",
                        color = DDModernNavy,
                        fontWeight = FontWeight.Black
                    )
                }
                // The call button appears only for a non-blank phone, and its RowScope is handed
                // to CallSiteLabel to draw the button's content.
                plannedJob.contactPhone
                    .takeIf { value -> !value.isNullOrBlank() }
                    ?.let { phone ->
                        OutlinedButton(
                            onClick = DialPhoneAction(ctx, phone)
                        ) { CallSiteLabel(phone)(this) }
                    }
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A job counts as completed when any segment in engine.record.jobs has this
                    // job's jobId. With no match, including an empty list, the text reads "Waiting
                    // for start".
                    val completed = engine.record.jobs.any { segment ->
                        segment.jobId == plannedJob.jobId
                    }
                    Text(
                        if (completed) "Completed" else "Waiting for start",
                        color = DDModernSlate,
                        fontWeight = FontWeight.Black
                    )
                    // A fresh SelectPlannedJobAction is built on each composition from this card's
                    // job, so the click acts on the job this card shows.
                    OutlinedButton(
                        onClick = SelectPlannedJobAction(
                            plannedJob,
                            selectedJobIdState,
                            jobIdState,
                            jobClientState,
                            jobSiteState,
                            jobDescState,
                            selectedWorkdayTabState,
                            currentViewState
                        ),
                        content = { Text("Open job") }
                    )
                }
            }
}
