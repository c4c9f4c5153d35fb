/*
 * Checks the job fields, then captures the current location through withCurrentEventLocation. In
 * its callback, it passes the draft report to WorkdayEngine.addInspectionReport, resets the
 * inspection draft and job mode, and calls syncAfterEvent. The draft lives in Compose state
 * holders owned by the caller; this function reads them when the location arrives and clears them
 * afterwards. A failed check only sets errorState and returns, before any location is requested.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.SyncManager
import com.velroto.android.domain.InspectionReportItem
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

/**
 * Files the running inspection report with the day, at the current location: the same job checks
 * as its start, then the report goes to the engine, the draft is cleared and the day is synced.
 */
internal fun saveInspectionReportFromDraft(
    inspectionItems: SnapshotStateList<InspectionReportDraftItem>,
    jobIdMode: String,
    jobIdState: MutableState<String>,
    jobClientState: MutableState<String>,
    jobSiteState: MutableState<String>,
    jobDescState: MutableState<String>,
    errorState: MutableState<String>,
    selectedJobIdState: MutableState<String>,
    engine: WorkdayEngine,
    inspectionReportTitleState: MutableState<String>,
    inspectionPurposeState: MutableState<String>,
    inspectionInspectorNameState: MutableState<String>,
    inspectionStartedAtState: MutableState<Long>,
    inspectionStartLocationState: MutableState<LatLng?>,
    inspectionRunningState: MutableState<Boolean>,
    inspectionReportSummaryState: MutableState<String>,
    selectedWorkTypeState: MutableState<String>,
    jobStartingAnotherState: MutableState<Boolean>,
    currentViewState: MutableState<WorkdayView>,
    activeStore: ActiveWorkdayStore,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    jobCardScanIds: SnapshotStateList<String>,
    jobCardFieldValues: SnapshotStateMap<String, String>,
    jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    jobCardRowValues: SnapshotStateMap<String, String>,
    selectedWorkdayTabState: MutableState<WorkdayTab>,
    jobStatusState: MutableState<JobStatus>,
    workshopCategoryState: MutableState<String>,
    workshopJobState: MutableState<String>,
    workshopDescState: MutableState<String>,
    syncManager: SyncManager,
    refreshState: MutableState<Int>,
    scope: CoroutineScope,
    locationCaptureInProgressState: MutableState<Boolean>,
    locationProvider: LocationProvider,
) {
    // All four job fields must be non-blank, and whitespace alone counts as blank.
    if (jobIdState.value.isBlank() || jobClientState.value.isBlank() || jobSiteState.value.isBlank() || jobDescState.value.isBlank()) {
        errorState.value = "Complete all job fields before saving the inspection report."
        return
    }
    // In planned_required mode a typed job id is not enough; a scheduled job must also have been
    // picked.
    if (jobIdMode == "planned_required" && selectedJobIdState.value.isBlank()) {
        errorState.value = "Select a scheduled job before saving the inspection report."
        return
    }
    // Everything below runs inside the location callback, so the state values are read when the
    // callback runs, not when save was pressed.
    withCurrentEventLocation(scope, locationCaptureInProgressState, errorState, locationProvider, "Inspection report save") { point ->
        engine.addInspectionReport(
            now = System.currentTimeMillis(),
            id = UUID.randomUUID().toString(),
            jobId = jobIdState.value.trim(),
            clientName = jobClientState.value,
            siteName = jobSiteState.value,
            reportTitle = inspectionReportTitleState.value.ifBlank { null },
            inspectionPurpose = inspectionPurposeState.value.ifBlank { null },
            startDescription = jobDescState.value,
            reportSummary = inspectionReportSummaryState.value.ifBlank { null },
            inspectorName = inspectionInspectorNameState.value.ifBlank { null },
            startTime = inspectionStartedAtState.value,
            startLocation = inspectionStartLocationState.value,
            items = inspectionItems.map {
                // Blank optional text becomes null, and the numbers accept a decimal comma: "1,5"
                // hours becomes 1.5, while "abc" or a blank field becomes null.
                InspectionReportItem(
                    it.id, it.photoIds, it.area.ifBlank { null }, it.title.ifBlank { null }, it.description,
                    it.requiredAction.ifBlank { null }, it.priority, it.status, it.assignedTo.ifBlank { null },
                    it.estimatedMaterials.ifBlank { null }, it.estimatedLaborHours.replace(',', '.').toDoubleOrNull(),
                    it.estimatedCost.replace(',', '.').toDoubleOrNull(), it.createdAt,
                )
            },
            location = point,
        )
        // The next report starts from a clean draft, as a job again.
        inspectionItems.clear()
        inspectionReportTitleState.value = ""
        inspectionPurposeState.value = ""
        inspectionInspectorNameState.value = ""
        inspectionReportSummaryState.value = ""
        // The start location is cleared so the next inspection records its own.
        inspectionStartLocationState.value = null
        inspectionRunningState.value = false
        selectedWorkTypeState.value = "Job"
        jobStartingAnotherState.value = false
        // Set before syncAfterEvent, which receives this same view state.
        currentViewState.value = WorkdayView.HOME
        // Called last, after the engine holds the report and the draft is cleared, with
        // inspection_report_saved as the event tag.
        syncAfterEvent(
            engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues,
            jobCardChecklistValues, jobCardRowValues, currentViewState, selectedWorkdayTabState, selectedJobIdState,
            jobIdState, jobClientState, jobSiteState, jobDescState, jobStatusState, workshopCategoryState,
            workshopJobState, workshopDescState, syncManager, refreshState, "inspection_report_saved",
        )
    }
}
