/*
 * Closes a fuel stop at a supplied location, records the fuel details in the engine, empties the
 * fuel form, returns to home and hands state on for syncing. The numeric amounts are fixed when
 * the action is built. The station, usage target, label and receipt list are read from Compose
 * state when the callback fires. The engine must be called before the form is cleared, because the
 * receipt list and text fields are read in that call.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.SyncManager
import com.velroto.android.domain.FuelUsageTarget
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine

/**
 * The liters, oil, total cost and price per liter values are plain values fixed at construction.
 * The later form resets do not change them.
 */
internal class StopFuelLocationAction(
    private val engine: WorkdayEngine,
    private val liters: Double?,
    private val oil: Double?,
    private val totalCost: Double?,
    private val pricePerLiter: Double?,
    private val fuelReceiptIds: SnapshotStateList<String>,
    private val fuelStation: MutableState<String>,
    private val fuelUsageTarget: MutableState<String>,
    private val fuelUsageLabel: MutableState<String>,
    private val fuelLiters: MutableState<String>,
    private val oilLiters: MutableState<String>,
    private val fuelCost: MutableState<String>,
    private val fuelPricePerUnit: MutableState<String>,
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
    private val refresh: MutableState<Int>
) : (LatLng) -> Unit {
        override fun invoke(location: LatLng) {
            // Precondition: totalCost must be non-null. If it is null, the !! throws a
            // NullPointerException before anything is cleared, navigated or synced. A blank
            // station name or usage label is passed as null. The usage target maps only the exact
            // string "equipmentOther" to FuelUsageTarget.equipmentOther, and any other value,
            // including "vehicle" or "", becomes vehicle. toList hands the engine a separate list,
            // so clearing fuelReceiptIds afterwards does not empty what was recorded.
            engine.stopFuel(
                now = System.currentTimeMillis(),
                location = location,
                litersFilled = liters,
                oilLiters = oil,
                totalCost = totalCost!!,
                pricePerLiter = pricePerLiter,
                fuelStationName = fuelStation.value.ifBlank { null },
                fuelUsageTarget = when (fuelUsageTarget.value) {
                    "equipmentOther" -> FuelUsageTarget.equipmentOther
                    else -> FuelUsageTarget.vehicle
                },
                fuelUsageLabel = fuelUsageLabel.value.ifBlank { null },
                startMileage = engine.rollingMileage,
                null,
                photoReceiptIds = fuelReceiptIds.toList()
            )
            // This resets the fuel form for the next stop. The target goes back to "vehicle",
            // which maps to the same default branch used above.
            fuelReceiptIds.clear()
            fuelLiters.value = ""
            oilLiters.value = ""
            fuelCost.value = ""
            fuelPricePerUnit.value = ""
            fuelStation.value = ""
            fuelUsageTarget.value = "vehicle"
            fuelUsageLabel.value = ""
            // Home is set before the sync call, so any view set inside syncAfterEvent wins.
            currentView.value = WorkdayView.HOME
            // This receives the engine after the stop has been recorded, tagged "stop_fuel".
            syncAfterEvent(
                engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues, jobCardChecklistValues, jobCardRowValues, currentView, selectedWorkdayTab, selectedJobId,
                jobId, jobClient, jobSite, jobDesc, jobStatus, workshopCategory, workshopJob, workshopDesc,
                syncManager, refresh, "stop_fuel"
            )
        }
    }
