/*
 * Applies a newly received project context to the active workday. It stores the context in UI
 * state and passes its JSON form to the engine for the current job. It then saves the whole active
 * workday through saveActiveWorkdayState. The steps run in that order, so the saved state already
 * holds the new context. All the other fields exist only to be forwarded to that save call.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.WorkerProjectContext
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.WorkdayEngine
import kotlinx.serialization.json.Json

internal class ProjectContextRefresh(
    private val engine: WorkdayEngine,
    private val activeProjectContextState: MutableState<WorkerProjectContext?>,
    private val activeStore: ActiveWorkdayStore,
    private val jobBeforePhotoIds: SnapshotStateList<String>,
    private val jobAfterPhotoIds: SnapshotStateList<String>,
    private val jobCardScanIds: SnapshotStateList<String>,
    private val jobCardFieldValues: SnapshotStateMap<String, String>,
    private val jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    private val jobCardRowValues: SnapshotStateMap<String, String>,
    private val currentViewState: MutableState<WorkdayView>,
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
) : (WorkerProjectContext) -> Unit {
    /**
     * Each call replaces the previous context outright; there is no merge with the old value.
     */
    override fun invoke(fresh: WorkerProjectContext) {
        activeProjectContextState.value = fresh
        // The engine receives the context as a JSON string made with the class's own serializer,
        // not as the object itself.
        engine.updateCurrentJobProjectContext(Json.encodeToString(WorkerProjectContext.serializer(), fresh))
        saveActiveWorkdayState(engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues, jobCardChecklistValues, jobCardRowValues, currentViewState, selectedWorkdayTabState, selectedJobIdState, jobIdState, jobClientState, jobSiteState, jobDescState, jobStatusState, workshopCategoryState, workshopJobState, workshopDescState)
    }
}
