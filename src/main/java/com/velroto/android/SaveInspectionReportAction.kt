/*
 * Builds the no-argument save handler for an inspection report. Nothing runs when the handler is
 * built; calling it forwards every captured draft list, state holder, store, sync manager,
 * coroutine scope and location provider to saveInspectionReportFromDraft, which does the actual
 * saving. Because MutableState holders and snapshot collections are captured by reference, the
 * save sees their contents at the moment of the call. Plain values such as jobIdMode and engine
 * stay fixed as they were when the handler was built.
 */
package com.velroto.android

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.SyncManager
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine
import kotlinx.coroutines.CoroutineScope

/**
 * Marked for API 26 and above, like the other inspection helpers shown here.
 */
@RequiresApi(Build.VERSION_CODES.O)
internal fun SaveInspectionReportAction(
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
    locationProvider: LocationProvider
): () -> Unit {
    // Calling the lambda repeatedly passes the same references each time. Any second-call
    // behaviour is therefore decided by saveInspectionReportFromDraft and the state it leaves
    // behind.
    return {
        // Named arguments keep the many MutableState<String> parameters from being swapped by
        // position. A parameter added there must also be added to this function's signature and
        // threaded through here.
        saveInspectionReportFromDraft(
            inspectionItems = inspectionItems,
            jobIdMode = jobIdMode,
            jobIdState = jobIdState,
            jobClientState = jobClientState,
            jobSiteState = jobSiteState,
            jobDescState = jobDescState,
            errorState = errorState,
            selectedJobIdState = selectedJobIdState,
            engine = engine,
            inspectionReportTitleState = inspectionReportTitleState,
            inspectionPurposeState = inspectionPurposeState,
            inspectionInspectorNameState = inspectionInspectorNameState,
            inspectionStartedAtState = inspectionStartedAtState,
            inspectionStartLocationState = inspectionStartLocationState,
            inspectionRunningState = inspectionRunningState,
            inspectionReportSummaryState = inspectionReportSummaryState,
            selectedWorkTypeState = selectedWorkTypeState,
            jobStartingAnotherState = jobStartingAnotherState,
            currentViewState = currentViewState,
            activeStore = activeStore,
            jobBeforePhotoIds = jobBeforePhotoIds,
            jobAfterPhotoIds = jobAfterPhotoIds,
            jobCardScanIds = jobCardScanIds,
            jobCardFieldValues = jobCardFieldValues,
            jobCardChecklistValues = jobCardChecklistValues,
            jobCardRowValues = jobCardRowValues,
            selectedWorkdayTabState = selectedWorkdayTabState,
            jobStatusState = jobStatusState,
            workshopCategoryState = workshopCategoryState,
            workshopJobState = workshopJobState,
            workshopDescState = workshopDescState,
            syncManager = syncManager,
            refreshState = refreshState,
            scope = scope,
            locationCaptureInProgressState = locationCaptureInProgressState,
            locationProvider = locationProvider
        )
    }
}
