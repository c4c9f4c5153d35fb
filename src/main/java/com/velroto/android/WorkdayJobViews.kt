package com.velroto.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * PLACEHOLDER (issue 7): the JOB view (job form, start / pause / stop, subtasks, additional work,
 * project progress), JOB_PHOTOS and JOB_CARD. Until they land it shows the job picked from the
 * planned jobs.
 */
@Composable
internal fun WorkdayJobViews(s: WorkdayState, l: WorkdayLaunchers) {
    WorkdayViewFrame(s, "Job") {
        Text(
            listOf(s.jobId.value, s.jobClient.value, s.jobSite.value).filter(String::isNotBlank).joinToString(" · ").ifBlank { "No job picked." },
            color = DDModernNavy,
            fontWeight = FontWeight.Black,
        )
        if (s.jobDesc.value.isNotBlank()) Text(s.jobDesc.value, color = DDModernSlate)
        WorkdayJobInspectionEntries(s)
    }
}
