/*
 * Builds the handler that ends a workshop session. The lambda records the stop with the engine,
 * using a job id fixed at build time and the description current at that moment. It then clears
 * the workshop job, description and selected id, sets the view to HOME and passes all UI state to
 * syncAfterEvent, tagged "stop_workshop".
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.SyncManager
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine

internal fun stopWorkshop(
    engine: WorkdayEngine,
    finalWorkshopJobId: String,
    workshopDesc: MutableState<String>,
    workshopJob: MutableState<String>,
    workshopSelectedJobId: MutableState<String>,
    currentView: MutableState<WorkdayView>,
    activeStore: ActiveWorkdayStore,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    jobCardScanIds: SnapshotStateList<String>,
    jobCardFieldValues: SnapshotStateMap<String, String>,
    jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    jobCardRowValues: SnapshotStateMap<String, String>,
    selectedWorkdayTab: MutableState<WorkdayTab>,
    selectedJobId: MutableState<String>,
    jobId: MutableState<String>,
    jobClient: MutableState<String>,
    jobSite: MutableState<String>,
    jobDesc: MutableState<String>,
    jobStatus: MutableState<JobStatus>,
    workshopCategory: MutableState<String>,
    syncManager: SyncManager,
    refresh: MutableState<Int>
): (LatLng?) -> Unit {
    // The engine call must come before the clearing below, because it reads workshopDesc.value at
    // this point; swapping the order would send an empty description.
    return { location: LatLng? ->
        engine.stopWorkshop(
            now = System.currentTimeMillis(),
            jobId = finalWorkshopJobId,
            description = workshopDesc.value,
            location = location
        )
        // finalWorkshopJobId is its own parameter, so clearing workshopJob and
        // workshopSelectedJobId here does not change the id already passed to the engine.
        workshopJob.value = ""
        workshopDesc.value = ""
        workshopSelectedJobId.value = ""
        currentView.value = WorkdayView.HOME
        // This is called last, so the sync step receives the emptied workshop fields and a
        // currentView already set to HOME.
        syncAfterEvent(
            engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues,
            jobCardChecklistValues, jobCardRowValues, currentView, selectedWorkdayTab, selectedJobId,
            jobId, jobClient, jobSite, jobDesc, jobStatus, workshopCategory, workshopJob, workshopDesc,
            syncManager, refresh, "stop_workshop"
        )
    }
}
