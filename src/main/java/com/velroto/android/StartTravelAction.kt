/*
 * Builds the handler that starts a travel leg. The returned lambda takes an optional location and
 * records the start with the engine, using the current clock and the mileage captured when the
 * handler was built. It then sets the view to HOME and passes the full set of job, job-card and
 * workshop UI state to syncAfterEvent, tagged "start_travel".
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

/**
 * startMileage is fixed when the handler is built; the travel view refuses a start without one.
 */
internal fun startTravel(
    engine: WorkdayEngine,
    startMileage: Double,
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
    workshopJob: MutableState<String>,
    workshopDesc: MutableState<String>,
    syncManager: SyncManager,
    refresh: MutableState<Int>
): (LatLng?) -> Unit {
    // The location is known only when the handler runs, and it goes to the engine as is, null
    // included; the timestamp is also read at that moment, not when the handler is built.
    return { location: LatLng? ->
        engine.startTravel(
            now = System.currentTimeMillis(),
            startingMileage = startMileage,
            location = location
        )
        currentView.value = WorkdayView.HOME
        // This runs after the engine call and the view change, so the sync step receives the
        // updated engine and a currentView that is already HOME.
        syncAfterEvent(
            engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues,
            jobCardChecklistValues, jobCardRowValues, currentView, selectedWorkdayTab, selectedJobId,
            jobId, jobClient, jobSite, jobDesc, jobStatus, workshopCategory, workshopJob, workshopDesc,
            syncManager, refresh, "start_travel"
        )
    }
}
