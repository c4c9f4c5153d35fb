/*
 * Closes a workday from a location-taking callback. If the day has not already ended, it ends it
 * in the engine, saves or clears the pending accommodation stay, queues a final snapshot and
 * stores the record locally. Then, whether or not the day had already ended, it clears the active
 * workday, raises the completing flag with a status message and launches the completion sync on
 * the given scope. The shared UI states are passed through so that the coroutine can update them
 * later.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.LocalRecordStore
import com.velroto.android.data.PendingAccommodationState
import com.velroto.android.data.PendingAccommodationStore
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerDirectory
import com.velroto.android.domain.DailyWorkRecord
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine

import java.time.Instant
import java.time.ZoneId

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CompleteDay(
    private val dayAlreadyEnded: Boolean,
    private val engine: WorkdayEngine,
    private val directory: WorkerDirectory,
    private val pendingAccommodationStore: PendingAccommodationStore,
    private val syncManager: SyncManager,
    private val store: LocalRecordStore,
    private val activeStore: ActiveWorkdayStore,
    private val scope: CoroutineScope,
    private val endMileage: MutableState<String>,
    private val endNotes: MutableState<String>,
    private val stayingAtAccommodation: MutableState<Boolean>,
    private val completingDay: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val workDate: String,
    private val onDayClosed: (String, DailyWorkRecord) -> Unit,
    private val currentView: MutableState<WorkdayView>,
    private val refresh: MutableState<Int>,
) : (LatLng?) -> Unit {
    override fun invoke(location: LatLng?) {
        if (!dayAlreadyEnded) {
            val endedAt = System.currentTimeMillis()
            engine.endDay(endMileage.value.toDoubleOrNull(), endNotes.value, location = location)
            // The stay date is the record's dateMillis taken as a LocalDate in the device's
            // default zone and written in ISO yyyy-MM-dd form.
            if (directory.appConfig.accommodationEnabled && stayingAtAccommodation.value) {
                pendingAccommodationStore.save(
                    PendingAccommodationState(
                        employeeId = engine.record.employeeId,
                        stayDate = Instant.ofEpochMilli(engine.record.dateMillis).atZone(ZoneId.systemDefault()).toLocalDate().toString(),
                    )
                )
            } else {
                // When accommodation is disabled or not chosen, any pending stay saved earlier for
                // this employee is removed.
                pendingAccommodationStore.clear(engine.record.employeeId)
            }
            // endedAt is taken before endDay runs, while the phase is read after it, so the event
            // carries the post-end phase.
            syncManager.queueWorkdayEvent(
                engine.record,
                eventType = "final_snapshot",
                phase = engine.phase.name,
                extraPayload = workdayEndPayload("team_leader", endedAt, location),
            )
            store.upsert(engine.record)
        }
        // This runs even when the day had already ended, so a repeated completion still clears the
        // active workday and retries the sync.
        activeStore.clear()
        completingDay.value = true
        error.value = "End day is recorded on this phone. Uploading and verifying all photos, scans, receipts, and the final work record…"
        // invoke returns without waiting, and the coroutine gets engine.record as it stands at
        // launch.
        scope.launch {
            completeCurrentWorkdaySync(
                activeStore = activeStore,
                syncManager = syncManager,
                workDate = workDate,
                onDayClosed = onDayClosed,
                error = error,
                completingDay = completingDay,
                currentView = currentView,
                refresh = refresh,
                record = engine.record,
            )
        }
    }
}
