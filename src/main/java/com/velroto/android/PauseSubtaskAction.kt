/*
 * Pauses the current job when the user asks, choosing between a purely local pause and a
 * server-confirmed subtask pause. With no subtask selected, the engine pauses at once, the view
 * returns to HOME and the change is handed to syncAfterEvent with the "pause_job" event type. With
 * a subtask, the worker secret must be non-blank. The call then sets subtaskBusy, launches a
 * coroutine on the supplied scope and runs the server request on the IO dispatcher. All the
 * Compose state given to the constructor is written in place, so the UI reading it sees the new
 * view, error and busy values.
 */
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fields hold the screen's shared state objects, and every write here lands where the UI
 * reads. selectedJobSubtask is a plain value captured at construction, so a subtask selected after
 * this instance is built is not seen by it.
 */
internal class PauseSubtaskAction(
    private val selectedJobSubtask: WorkerJobSubtask?,
    private val engine: WorkdayEngine,
    private val workerSecret: String,
    private val scope: CoroutineScope,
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
    private val subtaskBusy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val subtask = selectedJobSubtask
        // No subtask selected: the pause stays local with no server call and nothing that can fail
        // before the engine, view and sync updates.
        if (subtask == null) {
            engine.pauseJob()
            currentView.value = WorkdayView.HOME
            syncAfterEvent(engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues, jobCardChecklistValues, jobCardRowValues, currentView, selectedWorkdayTab, selectedJobId, jobId, jobClient, jobSite, jobDesc, jobStatus, workshopCategory, workshopJob, workshopDesc, syncManager, refresh, "pause_job")
            return
        }
        // A blank secret ends the subtask path before the busy flag is set or any request is sent,
        // leaving engine state and view untouched and only reporting the error.
        if (workerSecret.isBlank()) {
            error.value = "Sign in again before pausing this Subtask."
            return
        }
        // Set before launching, so the busy flag is already true when invoke returns;
        // pauseOnServer clears it once the request finishes.
        subtaskBusy.value = true
        scope.launch { pauseOnServer(subtask) }
    }

    /**
     * Pauses the subtask on the server first. Local workday state changes only after the server
     * accepts the pause.
     */
    private suspend fun pauseOnServer(subtask: WorkerJobSubtask) {
        // The request runs on the IO dispatcher and yields a Result. The coroutine then resumes in
        // the scope's own context, where the state below is written. engine.currentJobScheduleId
        // is read when the request starts, not when this action was built.
        val result = withContext(Dispatchers.IO) {
            WorkerAuthService.pauseJobSubtask(
                workerSecret,
                subtask,
                engine.currentJobScheduleId,
            )
        }
        // Cleared before the result is inspected, so both success and failure release the busy
        // flag.
        subtaskBusy.value = false
        // On success the same local pause, HOME view and "pause_job" sync as the no-subtask path
        // follow. On failure the engine and view stay unchanged, and error gets the exception
        // message or the fixed fallback when that message is null.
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
