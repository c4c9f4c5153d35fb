package com.velroto.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * PLACEHOLDER (issue 8): the INSPECTION report, JOB_INSPECTIONS (JobInspectionMobileScreen) and
 * SITE_QC_MATERIALS views.
 */
@Composable
internal fun WorkdayInspectionViews(s: WorkdayState, l: WorkdayLaunchers) {
    WorkdayViewFrame(s, "Inspection") {
        Text("Inspections are not available in this build yet.", color = DDMuted)
    }
}

/** PLACEHOLDER (issue 8): the CHECKLISTS tab, the day's due workflow checklists. */
@Composable
internal fun WorkdayChecklistsTab(s: WorkdayState, l: WorkdayLaunchers) {
    AppSurface("Checklists", s.workDate) {
        Text("Checklists are not available in this build yet.", color = DDMuted)
    }
}
