/*
 * Resumes the engine's current job and then syncs the screen's job, photo, job-card and workshop
 * state. The constructor only stores the shared state holders it is given. Invoke reads and writes
 * them and passes them straight on to syncAfterEvent. The steps run in a fixed order: store any
 * context, resume, clear the start-another flag, then sync. As a result, the sync always runs
 * after the engine has resumed.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerProjectContext
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.WorkdayEngine

import kotlinx.serialization.json.Json

// Applies the (optional) checked project context, resumes the current job and syncs the "resume_job" event.
internal class ResumeJobCallback(
    private val engine: WorkdayEngine,
    private val activeProjectContextDelegate: MutableState<WorkerProjectContext?>,
    private val jobStartingAnotherDelegate: MutableState<Boolean>,
    private val activeStore: ActiveWorkdayStore,
    private val jobBeforePhotoIds: SnapshotStateList<String>,
    private val jobAfterPhotoIds: SnapshotStateList<String>,
    private val jobCardScanIds: SnapshotStateList<String>,
    private val jobCardFieldValues: SnapshotStateMap<String, String>,
    private val jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    private val jobCardRowValues: SnapshotStateMap<String, String>,
    private val currentViewDelegate: MutableState<WorkdayView>,
    private val selectedWorkdayTabDelegate: MutableState<WorkdayTab>,
    private val selectedJobIdDelegate: MutableState<String>,
    private val jobIdDelegate: MutableState<String>,
    private val jobClientDelegate: MutableState<String>,
    private val jobSiteDelegate: MutableState<String>,
    private val jobDescDelegate: MutableState<String>,
    private val jobStatusDelegate: MutableState<JobStatus>,
    private val workshopCategoryDelegate: MutableState<String>,
    private val workshopJobDelegate: MutableState<String>,
    private val workshopDescDelegate: MutableState<String>,
    private val syncManager: SyncManager,
    private val refreshDelegate: MutableState<Int>
) : (WorkerProjectContext?) -> Unit {
    override fun invoke(
        context: WorkerProjectContext?
    ) {
        // A null context skips both the UI state and the engine update, so any earlier project
        // context stays in place.
        if (context != null) {
            activeProjectContextDelegate.value = context
            // The engine receives the context as a JSON string from the class's generated
            // serializer, while the UI state keeps the object itself.
            engine.updateCurrentJobProjectContext(Json.encodeToString(WorkerProjectContext.serializer(), context))
        }
        engine.resumeJob()
        // Turns the start-another-job flag off once the job has resumed, whether or not a context
        // was supplied.
        jobStartingAnotherDelegate.value = false
        // The arguments are positional, so their order must match syncAfterEvent's parameters; the
        // final string names the event being synced.
        syncAfterEvent(engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues, jobCardChecklistValues, jobCardRowValues, currentViewDelegate, selectedWorkdayTabDelegate, selectedJobIdDelegate, jobIdDelegate, jobClientDelegate, jobSiteDelegate, jobDescDelegate, jobStatusDelegate, workshopCategoryDelegate, workshopJobDelegate, workshopDescDelegate, syncManager, refreshDelegate, "resume_job")
    }
}
