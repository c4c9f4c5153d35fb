/*
 * Packages the transfer of an assistant to a new team leader as a no-argument callable, so UI code
 * can hold it as a plain event handler. The constructor captures every value and service the
 * transfer uses. These include the selected assistant and target leader codes, the busy marker,
 * timeline state, location, the current job and workshop fields, and the photo and job card
 * collections. They also include the view and tab selection, the error text and a refresh counter.
 * Calling invoke passes all of them to transferAssistantToNewLeader.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerDirectory
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.WorkdayEngine
import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState and snapshot collection fields are shared references, not copies. Any write
 * made through them reaches the same state objects the caller holds and observes.
 */
internal class TransferAssistantAction(
    private val scope: CoroutineScope,
    private val transferAssistantCode: MutableState<String?>,
    private val transferTargetLeaderCode: MutableState<String>,
    private val assistantTeamBusyCode: MutableState<String?>,
    private val workerTimelineSupported: MutableState<Boolean>,
    private val locationProvider: LocationProvider,
    private val workerTimelineStates: MutableState<Map<String, WorkerTimelineState>>,
    private val workerSecret: String,
    private val engine: WorkdayEngine,
    private val transferReason: MutableState<String>,
    private val transferTeamLeaderEntries: List<Pair<String, String>>,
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
    private val syncManager: SyncManager,
    private val refresh: MutableState<Int>
) : () -> Unit {
        // Only the state holders are captured, not their values, so each call works with whatever
        // they contain at that moment. The argument order must match the function's parameter
        // order. Several neighbours share a type, such as jobClient, jobSite and jobDesc, so
        // swapping them would still compile but pass the wrong values.
        override fun invoke() = transferAssistantToNewLeader(
        scope,
        transferAssistantCode,
        transferTargetLeaderCode,
        assistantTeamBusyCode,
        workerTimelineSupported,
        locationProvider,
        workerTimelineStates,
        workerSecret,
        engine,
        transferReason,
        transferTeamLeaderEntries,
        workingWithAssistantCodes,
        activeStore,
        jobBeforePhotoIds,
        jobAfterPhotoIds,
        jobCardScanIds,
        jobCardFieldValues,
        jobCardChecklistValues,
        jobCardRowValues,
        currentView,
        selectedWorkdayTab,
        selectedJobId,
        jobId,
        jobClient,
        jobSite,
        jobDesc,
        jobStatus,
        workshopCategory,
        workshopJob,
        workshopDesc,
        directory,
        error,
        syncManager,
        refresh
    )
}
