/*
 * Validates the accommodation form, records the stay on the workday engine, stores the record
 * locally and starts syncing. The form text lives in shared Compose states, which invoke parses
 * and checks in order, writing the first failure into the error state. Only when that message is
 * blank does it build the entry, persist the record, clear the pending accommodation from its
 * store and the UI, call syncAfterEvent and then launch a background sync.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.LocalRecordStore
import com.velroto.android.data.PendingAccommodationState
import com.velroto.android.data.PendingAccommodationStore
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerDirectory
import com.velroto.android.domain.AccommodationEntry
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.WorkdayEngine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AccommodationSaveAction(
    private val directory: WorkerDirectory,
    private val accommodationReceiptIds: SnapshotStateList<String>,
    private val pending: PendingAccommodationState,
    private val engine: WorkdayEngine,
    private val store: LocalRecordStore,
    private val pendingAccommodationStore: PendingAccommodationStore,
    private val scope: CoroutineScope,
    private val accommodationAmountDelegate: MutableState<String>,
    private val subsistenceAmountDelegate: MutableState<String>,
    private val accommodationNameDelegate: MutableState<String>,
    private val accommodationLocationDelegate: MutableState<String>,
    private val accommodationErrorDelegate: MutableState<String>,
    private val pendingAccommodationDelegate: MutableState<PendingAccommodationState?>,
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
    private val refreshDelegate: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        val accommodationAmount = accommodationAmountDelegate.value.toDoubleOrNull()
        val subsistenceAmount = subsistenceAmountDelegate.value.toDoubleOrNull()
        // The checks run top to bottom and only the first failure is reported: with a blank name
        // and a bad amount, only the name message appears. On success an empty string is written,
        // which clears any earlier error.
        accommodationErrorDelegate.value =
            when {
                accommodationNameDelegate.value.isBlank() ->
                    "Enter the accommodation name."
                accommodationLocationDelegate.value.isBlank() ->
                    "Enter the town, city, or area."
                // Zero is accepted; only null or negative values, such as "-5", are rejected.
                accommodationAmount == null || accommodationAmount < 0.0 ->
                    "Enter a valid accommodation amount."
                // Subsistence is checked only while it is enabled in the app config, so a blank
                // subsistence field passes when it is disabled.
                directory.appConfig.subsistenceEnabled &&
                    (subsistenceAmount == null || subsistenceAmount < 0.0) ->
                    "Enter a valid subsistence amount."
                accommodationReceiptIds.isEmpty() ->
                    "Scan or upload at least one receipt."
                else -> ""
            }
        // Any message means nothing is saved and the pending state is left untouched.
        if (accommodationErrorDelegate.value.isNotBlank()) return

        // The stay date comes from the pending state. The 0.0 fallback for amount is never taken,
        // because a null amount has already returned above. toList copies the receipt ids, so
        // later changes to the shared list do not alter the entry.
        engine.setAccommodation(
            AccommodationEntry(
                stayDate = pending.stayDate,
                accommodationName = accommodationNameDelegate.value.trim(),
                location = accommodationLocationDelegate.value.trim(),
                amount = accommodationAmount ?: 0.0,
                // Subsistence is only stored while it is enabled in the app config.
                subsistenceAmount = subsistenceAmount.takeIf { directory.appConfig.subsistenceEnabled },
                receiptPhotoIds = accommodationReceiptIds.toList(),
                capturedAtMillis = System.currentTimeMillis(),
            ),
        )
        // The record is read after setAccommodation, so what is stored includes the new entry.
        store.upsert(engine.record)
        // The pending accommodation is cleared by employee id only after the record is stored, and
        // the UI's pending state is then set to null as well.
        pendingAccommodationStore.clear(engine.record.employeeId)
        pendingAccommodationDelegate.value = null

        // Reports the save to syncAfterEvent under the label "accommodation_saved", together with
        // the job form states.
        syncAfterEvent(
            engine,
            activeStore,
            jobBeforePhotoIds,
            jobAfterPhotoIds,
            jobCardScanIds,
            jobCardFieldValues,
            jobCardChecklistValues,
            jobCardRowValues,
            currentViewDelegate,
            selectedWorkdayTabDelegate,
            selectedJobIdDelegate,
            jobIdDelegate,
            jobClientDelegate,
            jobSiteDelegate,
            jobDescDelegate,
            jobStatusDelegate,
            workshopCategoryDelegate,
            workshopJobDelegate,
            workshopDescDelegate,
            syncManager,
            refreshDelegate,
            "accommodation_saved",
        )
        // The sync runs on the IO dispatcher inside the given scope, so invoke returns without
        // waiting. This workday's id is passed so that it is synced first.
        scope.launch(Dispatchers.IO) {
            syncManager.syncPendingWorkdayEvents(prioritizingWorkdayId = engine.record.id)
        }
    }
}
