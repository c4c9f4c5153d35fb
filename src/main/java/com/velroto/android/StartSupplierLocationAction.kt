/*
 * Starts a supplier visit at a location handed in by the caller. It then switches the view to home
 * and passes everything on for syncing. It works as a (LatLng) -> Unit, so it can be given to any
 * code that produces a location and invokes a callback. The only fields it reads itself are the
 * engine and the current view. The job, photo, workshop and sync state is carried only so it can
 * be forwarded to syncAfterEvent.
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
 * The constructor parameters match StartFuelLocationAction one for one. Only the engine call and
 * the event tag differ.
 */
internal class StartSupplierLocationAction(
    private val engine: WorkdayEngine,
    private val currentView: MutableState<WorkdayView>,
    private val activeStore: ActiveWorkdayStore,
    private val jobBeforePhotoIds: SnapshotStateList<String>,
    private val jobAfterPhotoIds: SnapshotStateList<String>,
    private val jobCardScanIds: SnapshotStateList<String>,
    private val jobCardFieldValues: SnapshotStateMap<String, String>,
    private val jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    private val jobCardRowValues: SnapshotStateMap<String, String>,
    private val selectedWorkdayTab: MutableState<WorkdayTab>,
    private val selectedJobId: MutableState<String>,
    private val jobId: MutableState<String>,
    private val jobClient: MutableState<String>,
    private val jobSite: MutableState<String>,
    private val jobDesc: MutableState<String>,
    private val jobStatus: MutableState<JobStatus>,
    private val workshopCategory: MutableState<String>,
    private val workshopJob: MutableState<String>,
    private val workshopDesc: MutableState<String>,
    private val syncManager: SyncManager,
    private val refresh: MutableState<Int>
) : (LatLng) -> Unit {
        override fun invoke(location: LatLng) {
            // The visit begins with the current time, the supplied location and the engine's
            // rolling mileage as its start mileage.
            engine.startSupplier(System.currentTimeMillis(), location, engine.rollingMileage)
            // Home is assigned before the sync call, so a view set inside syncAfterEvent would
            // replace it.
            currentView.value = WorkdayView.HOME
            // This is called only after startSupplier has updated the engine. The tag
            // "start_supplier" identifies the event.
            syncAfterEvent(
                engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues, jobCardChecklistValues, jobCardRowValues, currentView, selectedWorkdayTab, selectedJobId,
                jobId, jobClient, jobSite, jobDesc, jobStatus, workshopCategory, workshopJob, workshopDesc,
                syncManager, refresh, "start_supplier"
            )
        }
    }
