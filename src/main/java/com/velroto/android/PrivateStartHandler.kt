/*
 * Starts a work-related private time entry at the given optional location, then returns the screen
 * to home and runs the shared post-event sync. The description and task are read from Compose
 * state when the handler is invoked, not when it is built, so edits made in between are still
 * used. Apart from the description and task states, every constructor argument is forwarded
 * unchanged to syncAfterEvent.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.SyncManager
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.PrivateTimeCategory
import com.velroto.android.domain.WorkdayEngine

internal class PrivateStartHandler(
    private val engine: WorkdayEngine,
    private val privateDescState: MutableState<String>,
    private val privateTaskState: MutableState<String>,
    private val currentViewState: MutableState<WorkdayView>,
    private val activeStore: ActiveWorkdayStore,
    private val jobBeforePhotoIds: SnapshotStateList<String>,
    private val jobAfterPhotoIds: SnapshotStateList<String>,
    private val jobCardScanIds: SnapshotStateList<String>,
    private val jobCardFieldValues: SnapshotStateMap<String, String>,
    private val jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    private val jobCardRowValues: SnapshotStateMap<String, String>,
    private val selectedWorkdayTabState: MutableState<WorkdayTab>,
    private val selectedJobIdState: MutableState<String>,
    private val jobIdState: MutableState<String>,
    private val jobClientState: MutableState<String>,
    private val jobSiteState: MutableState<String>,
    private val jobDescState: MutableState<String>,
    private val jobStatusState: MutableState<JobStatus>,
    private val workshopCategoryState: MutableState<String>,
    private val workshopJobState: MutableState<String>,
    private val workshopDescState: MutableState<String>,
    private val syncManager: SyncManager,
    private val refreshState: MutableState<Int>,
) : (LatLng?) -> Unit {
    /**
     * The timestamp comes from the wall clock at call time, and a null location is passed to the
     * engine unchanged.
     */
    override fun invoke(location: LatLng?) {
        // The category is always work-related here. Description and task are passed as typed, so
        // blank text is not turned into null, unlike the notes in the stop handler.
        engine.startPrivate(
            now = System.currentTimeMillis(),
            description = privateDescState.value,
            category = PrivateTimeCategory.workRelated,
            task = privateTaskState.value,
            location = location,
        )
        // Home is set before the sync, so the view state passed to syncAfterEvent already holds
        // HOME.
        currentViewState.value = WorkdayView.HOME
        // Runs after the engine call, so the sync sees the private entry that was just started,
        // tagged "start_private".
        syncAfterEvent(
            engine = engine,
            activeStore = activeStore,
            jobBeforePhotoIds = jobBeforePhotoIds,
            jobAfterPhotoIds = jobAfterPhotoIds,
            jobCardScanIds = jobCardScanIds,
            jobCardFieldValues = jobCardFieldValues,
            jobCardChecklistValues = jobCardChecklistValues,
            jobCardRowValues = jobCardRowValues,
            currentView = currentViewState,
            selectedWorkdayTab = selectedWorkdayTabState,
            selectedJobId = selectedJobIdState,
            jobId = jobIdState,
            jobClient = jobClientState,
            jobSite = jobSiteState,
            jobDesc = jobDescState,
            jobStatus = jobStatusState,
            workshopCategory = workshopCategoryState,
            workshopJob = workshopJobState,
            workshopDesc = workshopDescState,
            syncManager = syncManager,
            refresh = refreshState,
            eventType = "start_private",
        )
    }
}
