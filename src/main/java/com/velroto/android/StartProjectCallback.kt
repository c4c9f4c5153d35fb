/*
 * Starts work on a selected job subtask by running the checked project start for the active job.
 * It hands that start a ResumeJobCallback built from the same shared state. Invoke chooses the job
 * ID and reads the engine's schedule ID at call time. It passes both, with the account match flag,
 * planned jobs, busy and error states and worker secret, to workdayScreenCheckedProjectStart. Most
 * constructor parameters are only forwarded into the resume callback.
 */
package com.velroto.android

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerJobSubtask
import com.velroto.android.data.WorkerPlannedJob
import com.velroto.android.data.WorkerProjectContext
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.WorkdayEngine

import kotlinx.coroutines.CoroutineScope

/**
 * Every property is a val fixed at construction. A new instance is therefore needed when the
 * selected subtask, planned jobs, account match or secret change.
 */
internal class StartProjectCallback(
    private val selectedJobSubtask: WorkerJobSubtask,
    private val engine: WorkdayEngine,
    private val jobIdDelegate: MutableState<String>,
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
    private val jobClientDelegate: MutableState<String>,
    private val jobSiteDelegate: MutableState<String>,
    private val jobDescDelegate: MutableState<String>,
    private val jobStatusDelegate: MutableState<JobStatus>,
    private val workshopCategoryDelegate: MutableState<String>,
    private val workshopJobDelegate: MutableState<String>,
    private val workshopDescDelegate: MutableState<String>,
    private val syncManager: SyncManager,
    private val refreshDelegate: MutableState<Int>,
    private val projectAccountMatches: Boolean,
    private val plannedJobs: List<WorkerPlannedJob>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val subtaskBusyDelegate: MutableState<Boolean>,
    private val errorDelegate: MutableState<String>,
    private val workerSecret: String
) : () -> Unit {
    override fun invoke(
    ) {
        // Read once into a local so the null check and the chosen ID come from the same read of
        // the engine property.
        val currentJobId = engine.currentJobId
        // Falls back to the captured job ID when the engine has no current job.
        val activeJobId = if (currentJobId == null) jobIdDelegate.value else currentJobId
        // A fresh ResumeJobCallback is built on each invoke and given the same jobIdDelegate as
        // this class. Its argument order must match ResumeJobCallback's constructor, which differs
        // from this class's own parameter order.
        workdayScreenCheckedProjectStart(projectAccountMatches, plannedJobs, context, scope, subtaskBusyDelegate, errorDelegate, activeProjectContextDelegate, workerSecret, activeJobId, engine.currentJobScheduleId, selectedJobSubtask, ResumeJobCallback(engine, activeProjectContextDelegate, jobStartingAnotherDelegate, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues, jobCardChecklistValues, jobCardRowValues, currentViewDelegate, selectedWorkdayTabDelegate, selectedJobIdDelegate, jobIdDelegate, jobClientDelegate, jobSiteDelegate, jobDescDelegate, jobStatusDelegate, workshopCategoryDelegate, workshopJobDelegate, workshopDescDelegate, syncManager, refreshDelegate))
    }
}
