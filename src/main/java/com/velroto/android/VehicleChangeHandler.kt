/*
 * Records a switch to the vehicle chosen when the handler was built and saves that vehicle as a
 * preference. It then clears the reason field, returns to home and runs the shared post-event sync
 * tagged "vehicle_changed". The target vehicle is fixed at construction, while the reason and
 * mileage are read from Compose state at call time, so selecting a different vehicle needs a new
 * handler. Apart from the vehicle, context, reason and mileage, every constructor argument is
 * forwarded to syncAfterEvent.
 */
package com.velroto.android

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.SyncManager
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine

internal class VehicleChangeHandler(
    private val engine: WorkdayEngine,
    private val selectedVehicle: String,
    private val ctx: Context,
    private val vehicleChangeReasonState: MutableState<String>,
    private val vehicleChangeMileageState: MutableState<String>,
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
    override fun invoke(location: LatLng?) {
        // Mileage text that does not parse, such as "12k" or an empty field, reaches the engine as
        // null instead of throwing. "1234.5" becomes 1234.5. A blank reason is also passed as
        // null.
        engine.changeVehicle(
            now = System.currentTimeMillis(),
            toVehicleId = selectedVehicle,
            reason = vehicleChangeReasonState.value.ifBlank { null },
            mileage = vehicleChangeMileageState.value.toDoubleOrNull(),
            location = location,
        )
        // Saved under "velroto_vehicle_id" only after the engine call, so the stored vehicle
        // matches the change just recorded.
        writePref(ctx, "velroto_vehicle_id", selectedVehicle)
        // Only the reason is cleared after recording. The mileage text keeps its value.
        vehicleChangeReasonState.value = ""
        // Home is set before the sync, so the view state handed to syncAfterEvent already holds
        // HOME.
        currentViewState.value = WorkdayView.HOME
        // Runs last, after the engine call and the preference write, so the sync sees the recorded
        // vehicle change.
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
            eventType = "vehicle_changed",
        )
    }
}
