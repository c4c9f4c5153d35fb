/*
 * Wraps the drop-off-from-team step as a no-argument callback. The constructor captures a
 * coroutine scope, Compose state holders, snapshot lists and maps, stores and services. Each
 * invocation hands all of them to dropOffAssistantFromTeam. Because the holders are captured
 * rather than their values, that function reads whatever each state contains at call time.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.WorkerDirectory
import com.velroto.android.data.WorkerTimelineDestinationType
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.WorkdayEngine

import kotlinx.coroutines.CoroutineScope

/**
 * Each constructor value is kept only to be passed on, and the class adds no logic of its own.
 * workerSecret and the service objects stay fixed for the life of the instance. The MutableState
 * and snapshot collections are shared references, so changes made through them reach every other
 * holder of the same objects.
 */
internal class DropOffAssistantFromTeamAction(
    private val scope: CoroutineScope,
    private val dropOffAssistantCode: MutableState<String?>,
    private val workerTimelineSupported: MutableState<Boolean>,
    private val assistantTeamBusyCode: MutableState<String?>,
    private val locationProvider: LocationProvider,
    private val workerTimelineStates: MutableState<Map<String, WorkerTimelineState>>,
    private val dropOffDestinationLabel: MutableState<String>,
    private val dropOffDestination: MutableState<WorkerTimelineDestinationType>,
    private val workerSecret: String,
    private val engine: WorkdayEngine,
    private val dropOffReason: MutableState<String>,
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
    private val directory: WorkerDirectory,
    private val error: MutableState<String>,
) : () -> Unit {
    // This can run any number of times; repeated calls pass the same objects and differ only in
    // the current contents of that state.
    override fun invoke() {
        // Arguments are positional and must follow the function's parameter order. Many of them
        // share a type such as MutableState<String>, so swapping two, for example jobClient and
        // jobSite, would still compile while passing the wrong state.
        dropOffAssistantFromTeam(
            scope,dropOffAssistantCode,workerTimelineSupported,assistantTeamBusyCode,locationProvider,workerTimelineStates,dropOffDestinationLabel,dropOffDestination,workerSecret,engine,dropOffReason,workingWithAssistantCodes,activeStore,jobBeforePhotoIds,jobAfterPhotoIds,jobCardScanIds,jobCardFieldValues,jobCardChecklistValues,jobCardRowValues,currentView,selectedWorkdayTab,selectedJobId,jobId,jobClient,jobSite,jobDesc,jobStatus,workshopCategory,workshopJob,workshopDesc,directory,error,
        )
    }
}
