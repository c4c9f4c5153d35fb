package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerJobSubtask
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.WorkdayEngine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspend block that pauses a subtask on the server first. Local workday state changes only after
 * the server accepts the pause.
 */
private class PauseSubtaskAction(
    private val workerSecret: String,
    private val subtask: WorkerJobSubtask,
    private val engine: WorkdayEngine,
    private val subtaskBusy: MutableState<Boolean>,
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
    private val refresh: MutableState<Int>,
    private val error: MutableState<String>,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The network call runs on the IO dispatcher. Everything after it resumes in the caller's
        // context, where UI state is written.
        val result = withContext(Dispatchers.IO) {
            WorkerAuthService.pauseJobSubtask(
                workerSecret,
                subtask,
                engine.currentJobScheduleId,
            )
        }
        // Cleared before the result is examined, so both success and failure re-enable the subtask
        // controls.
        subtaskBusy.value = false
        // On success the engine is paused, the view returns to HOME and a "pause_job" sync
        // follows. On failure only the error text is set and the engine keeps running. A failure
        // with no message gets a fixed fallback text.
        result.fold(
            onSuccess = {
                engine.pauseJob()
                currentView.value = WorkdayView.HOME
                syncAfterEvent(
                    engine = engine,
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
                    syncManager = syncManager,
                    refresh = refresh,
                    eventType = "pause_job",
                )
            },
            onFailure = { error.value = it.message ?: "Subtask could not be paused." },
        )
    }
}
