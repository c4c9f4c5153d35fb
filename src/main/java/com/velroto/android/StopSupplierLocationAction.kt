/*
 * Closes a supplier visit at a supplied location and records it in the engine. It clears the
 * receipt list, returns to home and passes state on for syncing. The supplier fields are read from
 * Compose state when the callback fires, not when the action is built. Only the receipt list is
 * cleared afterwards, so the name, outcome, amount, reason, description and job id stay as they
 * were.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.SyncManager
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine

/**
 * purchaseOutcome is compared with the exact string "No Purchase". Any other value is treated as a
 * purchase.
 */
internal class StopSupplierLocationAction(
    private val engine: WorkdayEngine,
    private val supplierReceiptIds: SnapshotStateList<String>,
    private val supplierName: MutableState<String>,
    private val purchaseOutcome: MutableState<String>,
    private val supplierAmount: MutableState<String>,
    private val supplierNoPurchaseReason: MutableState<String>,
    private val supplierWhat: MutableState<String>,
    private val supplierJobId: MutableState<String>,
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
            engine.stopSupplier(
                System.currentTimeMillis(),
                location,
                supplierName.value,
                if (purchaseOutcome.value == "No Purchase") 0.0 else supplierAmount.value.toDoubleOrNull(),
                if (purchaseOutcome.value == "No Purchase") "No Purchase: ${supplierNoPurchaseReason.value}" else supplierWhat.value,
                supplierJobId.value.ifBlank { null },
                engine.rollingMileage,
                null,
                photoReceiptIds = supplierReceiptIds.toList()
            )
            // This is cleared only after stopSupplier has taken its copy, so the recorded receipts
            // survive the reset.
            supplierReceiptIds.clear()
            currentView.value = WorkdayView.HOME
            // This is called after the visit is recorded, tagged "stop_supplier". Home was
            // assigned first, so a view set by this call overrides it.
            syncAfterEvent(
                engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues, jobCardChecklistValues, jobCardRowValues, currentView, selectedWorkdayTab, selectedJobId,
                jobId, jobClient, jobSite, jobDesc, jobStatus, workshopCategory, workshopJob, workshopDesc,
                syncManager, refresh, "stop_supplier"
            )
        }
    }
