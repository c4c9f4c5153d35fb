/*
 * Builds the handler that ends a travel leg. The lambda records the stop with the engine, using
 * the ending mileage captured when the handler was built. It rewrites the mileage text fields from
 * that value, sets the view to HOME and passes all UI state to syncAfterEvent, tagged
 * "stop_travel".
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

internal fun stopTravel(
    engine: WorkdayEngine,
    endMileageValue: Double,
    travelStart: MutableState<String>,
    travelEnd: MutableState<String>,
    endMileage: MutableState<String>,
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
    // endMileageValue is fixed when the handler is built, so later edits to the endMileage field
    // do not reach this engine call; only the time and the location are taken when the lambda
    // runs.
    return { location: LatLng? ->
        engine.stopTravel(
            now = System.currentTimeMillis(),
            endingMileage = endMileageValue,
            location = location
        )
        // travelStart and endMileage both get Double.toString of the ending value, so 1234.0
        // becomes "1234.0" and 1234.5 becomes "1234.5"; travelEnd is emptied.
        travelStart.value = endMileageValue.toString()
        travelEnd.value = ""
        endMileage.value = endMileageValue.toString()
        currentView.value = WorkdayView.HOME
        // This runs after the field updates, so the sync step receives the rewritten mileage text
        // and a currentView of HOME.
        syncAfterEvent(
            engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues,
            jobCardChecklistValues, jobCardRowValues, currentView, selectedWorkdayTab, selectedJobId,
            jobId, jobClient, jobSite, jobDesc, jobStatus, workshopCategory, workshopJob, workshopDesc,
            syncManager, refresh, "stop_travel"
        )
    }
}
