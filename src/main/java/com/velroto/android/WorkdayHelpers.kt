package com.velroto.android

import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning
import com.velroto.android.data.ActiveWorkdayState
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.SyncManager
import com.velroto.android.domain.DailyWorkRecord
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.time.Instant

/**
 * Keeps the day where a restart resumes it: the engine snapshot with the screen's open view, job
 * form and job media.
 */
internal fun saveActiveWorkdayState(
    engine: WorkdayEngine,
    activeStore: ActiveWorkdayStore,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    jobCardScanIds: SnapshotStateList<String>,
    jobCardFieldValues: SnapshotStateMap<String, String>,
    jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    jobCardRowValues: SnapshotStateMap<String, String>,
    currentView: MutableState<WorkdayView>,
    selectedWorkdayTab: MutableState<WorkdayTab>,
    selectedJobId: MutableState<String>,
    jobId: MutableState<String>,
    jobClient: MutableState<String>,
    jobSite: MutableState<String>,
    jobDesc: MutableState<String>,
    jobStatus: MutableState<JobStatus>,
    workshopCategory: MutableState<String>,
    workshopJob: MutableState<String>,
    workshopDesc: MutableState<String>,
) {
    activeStore.save(
        ActiveWorkdayState(
            employeeId = engine.record.employeeId,
            vehicleId = engine.record.vehicleId.orEmpty(),
            assistantIds = engine.record.assistantIds,
            // A day may start without a reading; the engine snapshot keeps the real value.
            startMileage = engine.record.startMileage ?: 0.0,
            phase = engine.phase,
            currentView = currentView.value.name,
            selectedTab = selectedWorkdayTab.value.name,
            engineSnapshot = engine.makeSnapshot(),
            jobBeforePhotoIds = jobBeforePhotoIds.toList(),
            jobAfterPhotoIds = jobAfterPhotoIds.toList(),
            jobCardPhotoIds = jobCardScanIds.toList(),
            jobSelectedJobId = selectedJobId.value,
            jobId = jobId.value,
            jobClientName = jobClient.value,
            jobSiteName = jobSite.value,
            jobDescription = jobDesc.value,
            jobStatus = jobStatus.value.name,
            jobCardFieldValues = jobCardFieldValues.toMap(),
            jobCardChecklistValues = jobCardChecklistValues.toMap(),
            jobCardRowValues = jobCardRowValues.toMap(),
            workshopCategory = workshopCategory.value,
            workshopJobId = workshopJob.value,
            workshopDescription = workshopDesc.value,
        ),
    )
}

/**
 * After every engine change: the day is saved first, so a restart resumes from the state the
 * queued event describes; then the event is queued for the server and the screen redrawn.
 */
internal fun syncAfterEvent(
    engine: WorkdayEngine,
    activeStore: ActiveWorkdayStore,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    jobCardScanIds: SnapshotStateList<String>,
    jobCardFieldValues: SnapshotStateMap<String, String>,
    jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    jobCardRowValues: SnapshotStateMap<String, String>,
    currentView: MutableState<WorkdayView>,
    selectedWorkdayTab: MutableState<WorkdayTab>,
    selectedJobId: MutableState<String>,
    jobId: MutableState<String>,
    jobClient: MutableState<String>,
    jobSite: MutableState<String>,
    jobDesc: MutableState<String>,
    jobStatus: MutableState<JobStatus>,
    workshopCategory: MutableState<String>,
    workshopJob: MutableState<String>,
    workshopDesc: MutableState<String>,
    syncManager: SyncManager,
    refresh: MutableState<Int>,
    eventType: String,
) {
    saveActiveWorkdayState(
        engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues,
        jobCardChecklistValues, jobCardRowValues, currentView, selectedWorkdayTab, selectedJobId,
        jobId, jobClient, jobSite, jobDesc, jobStatus, workshopCategory, workshopJob, workshopDesc,
    )
    syncManager.queueWorkdayEvent(engine.record, eventType, engine.phase.name)
    // The engine is not observable, so the screen redraws on this counter.
    refresh.value += 1
}

/**
 * One fresh location per phase action, as the disclosure promises. The action runs only with a
 * fix; without one it stops with a message naming the action.
 */
internal fun withCurrentEventLocation(
    scope: CoroutineScope,
    locationCaptureInProgress: MutableState<Boolean>,
    error: MutableState<String>,
    locationProvider: LocationProvider,
    actionLabel: String,
    usingLocation: (LatLng) -> Unit,
) {
    // A second tap while a fix is awaited is ignored.
    if (locationCaptureInProgress.value) return
    locationCaptureInProgress.value = true
    error.value = ""
    scope.launch {
        val point = runCatching { locationProvider.currentLatLng() }.getOrNull()
        locationCaptureInProgress.value = false
        if (point == null) {
            error.value = "$actionLabel needs your current location. Enable phase locations and try again."
        } else {
            usingLocation(point)
        }
    }
}

/**
 * Asks for the location permission after the disclosure. The day is saved first, because the
 * system dialog may outlive the activity.
 */
internal fun requestPhaseLocationPermission(
    activityResultLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    locationProvider: LocationProvider,
    locationPermissionGranted: MutableState<Boolean>,
    engine: WorkdayEngine,
    activeStore: ActiveWorkdayStore,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    jobCardScanIds: SnapshotStateList<String>,
    jobCardFieldValues: SnapshotStateMap<String, String>,
    jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    jobCardRowValues: SnapshotStateMap<String, String>,
    currentView: MutableState<WorkdayView>,
    selectedWorkdayTab: MutableState<WorkdayTab>,
    selectedJobId: MutableState<String>,
    jobId: MutableState<String>,
    jobClient: MutableState<String>,
    jobSite: MutableState<String>,
    jobDesc: MutableState<String>,
    jobStatus: MutableState<JobStatus>,
    workshopCategory: MutableState<String>,
    workshopJob: MutableState<String>,
    workshopDesc: MutableState<String>,
    error: MutableState<String>,
) {
    if (locationProvider.hasPermission()) {
        locationPermissionGranted.value = true
        return
    }
    error.value = ""
    saveActiveWorkdayState(
        engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues,
        jobCardChecklistValues, jobCardRowValues, currentView, selectedWorkdayTab, selectedJobId,
        jobId, jobClient, jobSite, jobDesc, jobStatus, workshopCategory, workshopJob, workshopDesc,
    )
    activityResultLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
}

/** Opens the document scanner; the caller has set where the pages go (nextAttachmentTarget). */
internal fun launchDocumentScanner(
    ctx: Context,
    errorState: MutableState<String>,
    documentScanLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
) {
    val activity = ctx as? ComponentActivity ?: return
    GmsDocumentScanning.getClient(
        GmsDocumentScannerOptions.Builder()
            .setGalleryImportAllowed(true).setPageLimit(8)
            .setScannerMode(GmsDocumentScannerOptions.SCANNER_MODE_FULL)
            .setResultFormats(GmsDocumentScannerOptions.RESULT_FORMAT_JPEG)
            .build(),
    )
        .getStartScanIntent(activity)
        .addOnSuccessListener { documentScanLauncher.launch(IntentSenderRequest.Builder(it).build()) }
        .addOnFailureListener { errorState.value = "The document scanner could not be opened." }
}

/**
 * Takes [count] photos in a row for [target]: the host's camera effect launches once per nonce
 * and counts the remaining shots down.
 */
internal fun startBatchCamera(
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    error: MutableState<String>,
    nextAttachmentTarget: MutableState<String>,
    batchCameraTarget: MutableState<String>,
    batchCameraRemaining: MutableState<Int>,
    cameraLaunchNonce: MutableState<Int>,
    target: String,
    count: Int,
) {
    error.value = ""
    nextAttachmentTarget.value = target
    batchCameraTarget.value = target
    batchCameraRemaining.value = count
    cameraLaunchNonce.value += 1
}

/** Picks several images from the gallery for [target]. */
internal fun launchBatchGallery(
    documentLauncher: ManagedActivityResultLauncher<String, List<Uri>>,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    error: MutableState<String>,
    nextAttachmentTarget: MutableState<String>,
    target: String,
) {
    error.value = ""
    nextAttachmentTarget.value = target
    documentLauncher.launch("image/*")
}

/**
 * Files a saved photo or scan under the list its target names. An inspection-report photo opens
 * a new report item, which the worker then describes.
 */
internal fun addAttachmentToCurrentTarget(
    inspectionItems: SnapshotStateList<InspectionReportDraftItem>,
    syncManager: SyncManager,
    engine: WorkdayEngine,
    scope: CoroutineScope,
    supplierReceiptIds: SnapshotStateList<String>,
    fuelReceiptIds: SnapshotStateList<String>,
    accommodationReceiptIds: SnapshotStateList<String>,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    jobCardScanIds: SnapshotStateList<String>,
    error: MutableState<String>,
    target: String,
    mediaId: String,
) {
    when (target) {
        "supplier" -> supplierReceiptIds.add(mediaId)
        "fuel" -> fuelReceiptIds.add(mediaId)
        "accommodation" -> accommodationReceiptIds.add(mediaId)
        "job_before" -> {
            jobBeforePhotoIds.add(mediaId)
            // A running job carries its before photos; the engine ignores this while idle.
            engine.updateActiveJobBeforePhotoIds(jobBeforePhotoIds.toList())
        }
        "job_after" -> jobAfterPhotoIds.add(mediaId)
        "job_card" -> jobCardScanIds.add(mediaId)
        "inspection_report" -> inspectionItems.add(InspectionReportDraftItem(photoIds = listOf(mediaId)))
        else -> error.value = "The attachment was saved but has no place to go. Try again from the form."
    }
}

/**
 * Uploads the ended day: its queued events first (with their media), then the final record.
 * Success hands the day back to the start screen; a failure stays on End Day, whose button then
 * retries only the upload.
 */
internal suspend fun completeCurrentWorkdaySync(
    activeStore: ActiveWorkdayStore,
    syncManager: SyncManager,
    workDate: String,
    onDayClosed: (String, DailyWorkRecord) -> Unit,
    error: MutableState<String>,
    completingDay: MutableState<Boolean>,
    currentView: MutableState<WorkdayView>,
    refresh: MutableState<Int>,
    record: DailyWorkRecord,
) {
    val eventsSent = syncManager.syncPendingWorkdayEvents(prioritizingWorkdayId = record.id, stopAfterPrioritizedWorkday = true)
    // Only a record with end notes goes to /workday/sync; without notes the final snapshot
    // event carries it.
    val recordSent = eventsSent && (record.endNotes.isNullOrBlank() || syncManager.syncRecordNow(record))
    completingDay.value = false
    refresh.value += 1
    if (recordSent) {
        currentView.value = WorkdayView.HOME
        onDayClosed("Workday of $workDate is uploaded.", record)
    } else {
        error.value = (syncManager.lastStatusMessage ?: "The upload did not finish.") +
            " The day is saved on this phone; tap the button again to retry."
    }
}

private fun workdayPayload(role: String, timestamp: Long, latLng: LatLng?, extra: Map<String, String>): JsonObject = buildJsonObject {
    put("role", role)
    put("at", Instant.ofEpochMilli(timestamp).toString())
    put("locationSource", if (latLng == null) "missing" else "gps")
    latLng?.let { put("latitude", it.lat); put("longitude", it.lng) }
    extra.forEach { (key, value) -> put(key, value) }
}

/** Extra keys of a day's start event (beside the phase and the record snapshot). */
internal fun workdayStartPayload(
    role: String,
    timestamp: Long,
    latLng: LatLng?,
    startMileage: Double?,
    extra: Map<String, String> = emptyMap(),
): JsonObject = buildJsonObject {
    workdayPayload(role, timestamp, latLng, extra).forEach { (key, value) -> put(key, value) }
    startMileage?.let { put("startMileage", it) }
}

/** Extra keys of a day's end event (beside the phase and the record snapshot). */
internal fun workdayEndPayload(role: String, timestamp: Long, latLng: LatLng?, extra: Map<String, String> = emptyMap()): JsonObject =
    workdayPayload(role, timestamp, latLng, extra)
