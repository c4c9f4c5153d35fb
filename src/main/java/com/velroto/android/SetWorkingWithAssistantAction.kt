/*
 * Bundles the workday screen's state and services into a no-argument action that calls
 * setWorkingWithAssistant for one assistant code, with working fixed to true. Each MutableState,
 * SnapshotStateList and SnapshotStateMap is held by reference, so the callee reads and writes the
 * live screen state and Compose observers see whatever it changes. Plain values such as code,
 * workerSecret and workDate are copied in at construction and stay fixed for the instance's life.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerTimelineDestinationType
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.WorkdayEngine
import kotlinx.coroutines.CoroutineScope

/**
 * Each instance is bound to a single assistant code. Building one per code lets each assistant's
 * row hold its own action as a () -> Unit, while all of them share the same screen state objects.
 */
internal class SetWorkingWithAssistantAction(
    private val code: String,
    private val scope: CoroutineScope,
    private val assistantTeamBusyCode: MutableState<String?>,
    private val workerTimelineSupported: MutableState<Boolean>,
    private val dropOffAssistantCode: MutableState<String?>,
    private val dropOffDestination: MutableState<WorkerTimelineDestinationType>,
    private val dropOffDestinationLabel: MutableState<String>,
    private val dropOffReason: MutableState<String>,
    private val locationProvider: LocationProvider,
    private val workerTimelineStates: MutableState<Map<String, WorkerTimelineState>>,
    private val workerSecret: String,
    private val engine: WorkdayEngine,
    private val workingWithAssistantCodes: MutableState<Set<String>>,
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
    private val error: MutableState<String>,
    private val workDate: String,
    private val syncManager: SyncManager,
    private val refresh: MutableState<Int>,
) : () -> Unit {
    // Calling it again reruns the whole call with the same code and whatever the shared state
    // holds at that moment, since only references are stored here.
    override fun invoke() {
        // Compared with a plain pass-through, only two things differ: code is sent as
        // assistantCode, and working is the constant true. Arguments are named, so their order
        // need not match the callee's parameters. workDate is a String captured when the instance
        // was built, so every call from this instance sends that same date.
        setWorkingWithAssistant(
            scope = scope,
            assistantTeamBusyCode = assistantTeamBusyCode,
            workerTimelineSupported = workerTimelineSupported,
            dropOffAssistantCode = dropOffAssistantCode,
            dropOffDestination = dropOffDestination,
            dropOffDestinationLabel = dropOffDestinationLabel,
            dropOffReason = dropOffReason,
            locationProvider = locationProvider,
            workerTimelineStates = workerTimelineStates,
            workerSecret = workerSecret,
            engine = engine,
            workingWithAssistantCodes = workingWithAssistantCodes,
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
            error = error,
            workDate = workDate,
            syncManager = syncManager,
            refresh = refresh,
            assistantCode = code,
            working = true,
        )
    }
}
