/*
 * Packages the join-another-leader action as a parameterless function object, so it can be handed
 * to any caller that expects a () -> Unit. The constructor captures the workday engine, coroutine
 * scope, stores, sync and location services, and the screen's mutable state holders. Invoking it
 * passes all of them to joinAnotherLeaderAsAssistant. Construction does no work, and the object
 * keeps no state of its own beyond these references.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.LocalRecordStore
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.WorkdayEngine

import kotlinx.coroutines.CoroutineScope

/**
 * Most parameters are MutableState, SnapshotStateList or SnapshotStateMap holders passed by
 * reference, so the callee reads and writes whatever they hold at invoke time. hasBlockingWorkflow
 * and workerSecret are plain values fixed when the object is built, so a new instance is needed
 * for a call to see a changed value.
 */
internal class JoinAnotherLeaderAction(
    private val engine: WorkdayEngine,
    private val hasBlockingWorkflow: Boolean,
    private val scope: CoroutineScope,
    private val ownJoinTargetLeaderCode: MutableState<String>,
    private val workerTimelineSupported: MutableState<Boolean>,
    private val ownJoinBusy: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val workingWithAssistantCodes: MutableState<Set<String>>,
    private val store: LocalRecordStore,
    private val activeStore: ActiveWorkdayStore,
    private val jobBeforePhotoIds: SnapshotStateList<String>,
    private val jobAfterPhotoIds: SnapshotStateList<String>,
    private val jobCardScanIds: SnapshotStateList<String>,
    private val jobCardFieldValues: SnapshotStateMap<String, String>,
    private val jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    private val jobCardRowValues: SnapshotStateMap<String, String>,
    private val currentView: MutableState<WorkdayView>,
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
    private val locationProvider: LocationProvider,
    private val workerTimelineStates: MutableState<Map<String, WorkerTimelineState>>,
    private val workerSecret: String,
    private val syncManager: SyncManager,
    private val onContinueAsAssistant: (String, WorkerTimelineState) -> Unit
) : () -> Unit {
    // Each call runs the join again with the same captured references, and this object adds no
    // guard against repeated calls.
    override fun invoke() {
        // Every argument is passed by name and keeps the name it has here, so adding or renaming a
        // parameter of joinAnotherLeaderAsAssistant means changing both the constructor and this
        // call.
        joinAnotherLeaderAsAssistant(
            engine = engine,
            hasBlockingWorkflow = hasBlockingWorkflow,
            scope = scope,
            ownJoinTargetLeaderCode = ownJoinTargetLeaderCode,
            workerTimelineSupported = workerTimelineSupported,
            ownJoinBusy = ownJoinBusy,
            error = error,
            workingWithAssistantCodes = workingWithAssistantCodes,
            store = store,
            activeStore = activeStore,
            jobBeforePhotoIds = jobBeforePhotoIds,
            jobAfterPhotoIds = jobAfterPhotoIds,
            jobCardScanIds = jobCardScanIds,
            jobCardFieldValues = jobCardFieldValues,
            jobCardChecklistValues = jobCardChecklistValues,
            jobCardRowValues = jobCardRowValues,
            currentView = currentView,
            selectedWorkdayTab = selectedWorkdayTab,
            selectedJobId = selectedJobId,
            jobId = jobId,
            jobClient = jobClient,
            jobSite = jobSite,
            jobDesc = jobDesc,
            jobStatus = jobStatus,
            workshopCategory = workshopCategory,
            workshopJob = workshopJob,
            workshopDesc = workshopDesc,
            locationProvider = locationProvider,
            workerTimelineStates = workerTimelineStates,
            workerSecret = workerSecret,
            syncManager = syncManager,
            onContinueAsAssistant = onContinueAsAssistant
        )
    }
}
