/*
 * Sends locally saved field data to the server: completed daily work records with their media,
 * queued workday events, checklist submissions and project progress reports. Queue methods store
 * an item and schedule WorkManager jobs. The suspend sync methods drain those queues over HTTP,
 * using a bearer token read from shared preferences. For records, events and project reports,
 * referenced media is uploaded before the item itself, and media IDs already known to be stored
 * are skipped. A record is sent again only when its SHA-256 checksum differs from the one saved at
 * its last successful sync, and two process-wide mutexes keep sync runs from overlapping.
 */
package com.velroto.android.data

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.velroto.android.domain.DailyWorkRecord
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.security.MessageDigest
import java.security.cert.CertPathValidatorException
import java.time.Instant
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

/**
 * Record data comes from store and media bytes from photoStore. The event, checklist and project
 * queues are built from context, so every SyncManager created with a Context sees the same
 * on-device queues.
 */
class SyncManager(
    private val context: Context,
    private val store: LocalRecordStore,
    private val photoStore: PhotoStore,
) {
    /**
     * Counts describe one syncAllPendingRecords run. For example, 5 pending with 3 uploaded gives
     * pendingBefore 5, syncedNow 3 and pendingAfter 2, with errorMessage holding the last failure
     * seen.
     */
    data class SyncResult(
        val pendingBefore: Int,
        val syncedNow: Int,
        val pendingAfter: Int,
        val errorMessage: String? = null
    )

    /**
     * Only the sync entry points and clearPendingRecords write this; readers see the latest message.
     */
    var lastStatusMessage: String? = null
        private set
    /**
     * Scratch slot for the most recent failure text. The upload helpers set it, and their caller
     * reads it right after a false result to build a status message or a queue error.
     */
    private var detailedSyncError: String? = null

    private val apiBase = WorkerApiEndpoint.base

    /**
     * One preferences file holds the auth token under "velroto_id_token", the per-record
     * "synced_hash_<id>" checksums and the uploaded media ID sets.
     */
    private val prefs = context.getSharedPreferences("velroto", Context.MODE_PRIVATE)
    /**
     * ignoreUnknownKeys lets the media status response carry extra fields without making parsing
     * fail. The same instance also encodes payloads and records for checksums.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val eventStore = WorkdayEventStore(context)
    private val checklistStore = ChecklistSubmissionStore(context)
    private val projectProgressStore = ProjectProgressStore(context)

    fun pendingSyncCount(employeeId: String): Int {
        // A record counts as pending only when it is completed (non-blank endNotes) and its
        // current checksum differs from the one stored at its last sync. A record edited after
        // syncing therefore becomes pending again.
        return store.fetchAllByEmployee(employeeId).count { isCompletedRecord(it) && shouldUpload(it) }
    }

    fun clearPendingRecords(employeeId: String) {
        store.clearByEmployee(employeeId)
        // The uploaded media ID set is shared by all employees, so clearing it makes later uploads
        // ask the status endpoint about every media ID again before sending anything.
        prefs.edit().remove(PREF_SYNCED_PHOTO_IDS).apply()
        lastStatusMessage = "Cleared failed pending records for $employeeId on this device."
    }

    fun pendingEventCount(): Int = eventStore.pendingCount()

    fun pendingEventCount(workdayId: String): Int = eventStore.pendingCount(workdayId)

    fun pendingChecklistCount(): Int = checklistStore.pendingCount()

    fun pendingChecklistCount(employeeId: String, workDate: String): Int =
        checklistStore.pendingCount(employeeId, workDate)

    fun queueChecklistSubmission(request: ChecklistSubmissionRequest) {
        checklistStore.enqueue(request)
        scheduleEventSync()
    }

    fun queueProjectProgress(scope: ProjectAccountScope, request: ProjectProgressRequest) {
        // Scopes are compared by value. A report is refused before it is stored if the account
        // captured by the caller is no longer the signed-in one.
        if (scope != WorkerProjectService.scope(context)) {
            throw IllegalArgumentException("The signed-in account changed. Your report has not been sent.")
        }
        projectProgressStore.enqueue(scope, request)
        // The report is already stored at this point. Any exception from WorkManager scheduling is
        // swallowed, so the report stays queued even if no job could be scheduled.
        runCatching { scheduleEventSync(); armProjectReceiptPolling() }
    }

    private fun armProjectReceiptPolling() {
        // Fifteen minutes is the shortest interval WorkManager allows for periodic work, and the
        // job also waits for a network connection.
        val request = PeriodicWorkRequestBuilder<ProjectProgressSyncWorker>(15,
            TimeUnit.MINUTES
        ).setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build()
        // KEEP leaves an already scheduled job untouched, so calling this after every queued
        // report does not restart the fifteen-minute period.
        WorkManager.getInstance(context.applicationContext).enqueueUniquePeriodicWork(
            "velroto_project_progress_receipts",
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
    }

    suspend fun syncPendingProjectProgress(): Boolean = withContext(Dispatchers.IO) {
        // The whole delivery pass runs under projectSyncMutex, so two concurrent callers cannot
        // send the same report twice.
        projectSyncMutex.withLock {
            val scope = WorkerProjectService.scope(context)
            // An invalid scope counts as success with nothing to send, which differs from the
            // missing-token case just below, where false is returned.
            if (!scope.isValid) return@withContext true
            val token = prefs.getString("velroto_id_token", "").orEmpty().trim()
            if (token.isBlank()) return@withContext false
            var allSucceeded = true
            // Only reports flagged needsDelivery are sent, walking the store's list in reverse
            // order. A failed report is recorded and the loop moves on to the next one.
            for (pending in projectProgressStore.reports(scope).filter { it.needsDelivery }.asReversed()) {
                // Delivery stops as soon as the signed-in account changes.
                if (WorkerProjectService.scope(context) != scope) return@withContext false
                try {
                    // Uploaded media receipts are kept per account in a key such as
                    // "velroto_project_media_<storageKey>", so switching accounts never reuses
                    // another account's receipts.
                    val mediaKey = "$PROJECT_MEDIA_KEY_PREFIX${scope.storageKey}"
                    val uploadedIds = prefs.getStringSet(mediaKey, emptySet()).orEmpty().toMutableSet()
                    // Photos already receipted for this account are skipped. On a retry, only the
                    // media that failed earlier is sent again.
                    pending.request.evidenceMediaIds.filterNot(uploadedIds::contains).forEach { mediaId ->
                        if (WorkerProjectService.scope(context) != scope) {
                            throw IllegalStateException("Account changed; progress delivery paused.")
                        }
                        // A photo missing from the device fails the whole report through the catch
                        // below, and the report stays pending with this message.
                        val media = photoStore.readMedia(mediaId)
                            ?: throw IllegalStateException("An attached photo is unavailable on this device. Your report remains saved.")
                        // The token read at the start of the pass is passed in, so every upload in
                        // this pass uses the same credential the report will be submitted with.
                        val result = uploadSingleMedia(mediaId, media, token)
                        if (!result.succeeded) {
                            throw IllegalStateException(result.failureMessage ?: "Photo upload failed. Your report remains saved.")
                        }
                        uploadedIds += mediaId
                        // commit() writes synchronously and returns false on failure. A receipt
                        // that could not be saved aborts the report instead of continuing as if it
                        // were stored.
                        if (!prefs.edit().putStringSet(mediaKey, uploadedIds).commit()) {
                            throw IllegalStateException("Photo upload receipt could not be saved. Your report remains pending.")
                        }
                    }
                    // The account is checked once more after the media loop, because uploads can
                    // take long enough for the user to switch accounts.
                    if (WorkerProjectService.scope(context) != scope) {
                        throw IllegalStateException("Account changed; progress delivery paused.")
                    }
                    // getOrThrow turns a failed submission into an exception, so it reaches the
                    // same recordFailure path as media errors.
                    val receipt = WorkerProjectService.submit(token, pending.request).getOrThrow()
                    projectProgressStore.recordReceipt(pending, receipt)
                } catch (e: Exception) {
                    // Any exception marks this pass as not fully successful, but the store keeps
                    // the report and its error for the next attempt.
                    allSucceeded = false
                    projectProgressStore.recordFailure(pending, e)
                }
            }
            // Polling is re-armed while anything is still undelivered, including reports sent this
            // pass whose store entries still need delivery.
            if (projectProgressStore.reports(scope).any { it.needsDelivery }) runCatching { armProjectReceiptPolling() }
            allSucceeded
        }
    }

    fun queueWorkdayEvent(
        record: DailyWorkRecord,
        eventType: String,
        phase: String,
        extraPayload: JsonObject = buildJsonObject {}
    ) {
        // Sequence numbers come from the event store per record. The eventId has the form
        // "<recordId>:<sequence>:<uuid>", e.g. "r1:4:…", so it stays unique even if a sequence
        // value repeats.
        val sequence = eventStore.nextSequence(record.id)
        val eventId = "${record.id}:$sequence:${UUID.randomUUID()}"
        // The snapshot is the same JSON built for record sync. Extra payload entries are added
        // last, so a key such as "phase" in extraPayload replaces the value set here.
        val payload = buildJsonObject {
            put("phase", phase)
            put("recordSnapshot", toSyncPayload(record))
            extraPayload.forEach { (key, value) -> put(key, value) }
        }
        eventStore.enqueue(
            PendingWorkdayEvent(
                eventId,
                record.id,
                record.employeeId,
                record.assistantIds,
                record.vehicleId,
                eventType,
                sequence,
                Instant.now().toString(),
                payload
            )
        )
        // Scheduling happens after enqueue, so the job always finds the new event stored.
        scheduleEventSync()
    }

    fun scheduleEventSync() {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        // A retried run waits with exponential backoff starting at 30 seconds, and the job waits
        // for a network connection.
        val request = OneTimeWorkRequestBuilder<WorkdayEventSyncWorker>()
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        // APPEND_OR_REPLACE chains the new request after unfinished work of the same name. A chain
        // that failed or was cancelled is replaced, so one bad run does not block later syncs.
        WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
            "velroto_event_sync",
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            request
        )
    }

    /** Schedules delivery of everything queued: project progress, events, checklists, records. */
    fun upload() = scheduleEventSync()

    suspend fun syncPendingWorkdayEvents(
        storeOverride: WorkdayEventStore? = null,
        prioritizingWorkdayId: String? = null,
        prioritizingChecklistEmployeeId: String? = null,
        prioritizingChecklistWorkDate: String? = null,
        stopAfterPrioritizedWorkday: Boolean = false
    ): Boolean = withContext(Dispatchers.IO) {
        // storeOverride only changes where events are read from. Checklist submissions always come
        // from the built-in checklistStore.
        val events = storeOverride ?: eventStore
        // processSyncMutex is also held by syncAllPendingRecords and syncRecordNow. Kotlin's Mutex
        // is not reentrant, so nothing inside this block may call those methods.
        processSyncMutex.withLock {
            // Checklists are drained first, and their failure does not stop event delivery. Their
            // result is returned only if every event then succeeds.
            val checklistsSynced = syncPendingChecklistSubmissions(
                prioritizingChecklistEmployeeId,
                prioritizingChecklistWorkDate,
                stopAfterPrioritizedWorkday
            )
            // A blank or whitespace-only workday ID turns into null, which means no priority.
            val prioritized = prioritizingWorkdayId?.trim()?.takeIf { it.isNotBlank() }
            while (true) {
                val pending = events.pendingEvents()
                // With prioritized "w2" and pending [w1-a, w2-a], w2-a goes first and w1-a
                // follows. If stopAfterPrioritizedWorkday is set, the loop stops once no w2 events
                // are left, leaving w1-a queued.
                val event = pending.firstOrNull { it.workdayId == prioritized }
                    ?: (if (stopAfterPrioritizedWorkday && prioritized != null) null else pending.firstOrNull())
                    ?: break
                // An event's media must be on the server before the event that references it. On
                // failure, the retry count and error are stored, the pass ends, and later events
                // stay queued in order.
                if (!uploadEventMedia(event)) {
                    events.update(event.copy(retryCount = event.retryCount + 1, lastError = detailedSyncError))
                    return@withContext false
                }
                if (!uploadWorkdayEvent(event)) {
                    events.update(event.copy(retryCount = event.retryCount + 1, lastError = detailedSyncError))
                    return@withContext false
                }
                // The loop only ends when nothing selectable is left, so remove must take the
                // event out of pendingEvents().
                events.remove(event.eventId)
            }
            // Reached only when every selected event was delivered. The overall result then
            // depends on whether the checklist pass succeeded.
            checklistsSynced
        }
    }

    private fun syncPendingChecklistSubmissions(
        prioritizingEmployeeId: String? = null,
        prioritizingWorkDate: String? = null,
        stopAfterPrioritizedWorkday: Boolean = false
    ): Boolean {
        val token = prefs.getString("velroto_id_token", "").orEmpty()
        while (true) {
            // A priority match needs both the employee ID and the work date. Employee IDs are
            // compared trimmed and case-insensitively, while dates are compared trimmed and
            // exactly.
            val pending = checklistStore.pendingSubmissions().let { submissions ->
                submissions.firstOrNull {
                    !prioritizingEmployeeId.isNullOrBlank() && !prioritizingWorkDate.isNullOrBlank() &&
                        it.request.employeeId.trim().equals(prioritizingEmployeeId.trim(), ignoreCase = true) &&
                        it.request.workDate.trim() == prioritizingWorkDate.trim()
                } ?: if (stopAfterPrioritizedWorkday && !prioritizingEmployeeId.isNullOrBlank() &&
                    !prioritizingWorkDate.isNullOrBlank()
                ) null else submissions.firstOrNull()
            } ?: break
            // The first failure marks that submission failed and stops the pass, leaving the
            // remaining submissions for a later run.
            if (!uploadChecklistSubmission(token, pending.request)) {
                checklistStore.markFailed(pending, detailedSyncError ?: "Checklist sync failed.")
                return false
            }
            // markSynced must take the submission out of pendingSubmissions(), or this loop would
            // pick it again.
            checklistStore.markSynced(pending.submissionId)
        }
        return true
    }

    private fun uploadChecklistSubmission(token: String, request: ChecklistSubmissionRequest): Boolean {
        // Without a token the submission fails locally with a clear message, and no request is
        // made.
        if (token.isBlank()) {
            detailedSyncError = "Checklist sync failed: missing mobile auth token."
            return false
        }
        // The Result's failure message becomes the stored error. A failure without a message falls
        // back to a generic text.
        return WorkerAuthService.submitChecklist(token, request)
            .onFailure { detailedSyncError = it.message ?: "Checklist sync failed." }
            .isSuccess
    }

    private suspend fun uploadEventMedia(event: PendingWorkdayEvent): Boolean {
        // collectMediaIds can return the same ID more than once, so distinct() removes repeats
        // before uploading.
        val mediaIds = collectMediaIds(event.payload).distinct()
        return uploadMediaIds(mediaIds)
    }

    suspend fun syncAllPendingRecords(employeeId: String): SyncResult = withContext(Dispatchers.IO) {
        processSyncMutex.withLock {
            // Same filter as pendingSyncCount: the record must be completed and its checksum must
            // differ from the one saved at its last sync.
            val pending = store.fetchAllByEmployee(employeeId)
                .filter(::isCompletedRecord)
                .filter(::shouldUpload)
            // Nothing to do still sets a status message, and no network call is made.
            if (pending.isEmpty()) {
                lastStatusMessage = "All records already synced."
                return@withContext SyncResult(0, 0, 0, null)
            }
            // The error is cleared so a message left by an earlier run cannot be reported for this
            // one.
            detailedSyncError = null
            var syncedCount = 0
            var latestError: String? = null
            // One record's failure does not stop the others. latestError is overwritten, so it
            // holds the last failure seen. The record itself is only sent after all of its media
            // uploaded.
            pending.forEach { record ->
                val mediaUploaded = uploadRecordMedia(record)
                if (!mediaUploaded) {
                    latestError = detailedSyncError
                        ?: "Media upload failed for ${record.id}. Record is still safely saved on this device and will retry later."
                } else if (!uploadRecord(record)) {
                    latestError = detailedSyncError
                        ?: "Cloud sync failed for ${record.id}. Record is still safely saved on this device and will retry later."
                } else {
                    markRecordSynced(record)
                    syncedCount += 1
                }
            }
            // The pending count is recomputed from the store rather than subtracted. Records
            // marked synced drop out because apply() updates the in-memory preferences at once.
            val pendingAfter = pendingSyncCount(employeeId)
            // With 5 pending and 3 synced, pendingAfter is 2 and the last error becomes the
            // message. With all 5 synced, the message reads "Sync complete. 5 record(s) uploaded."
            lastStatusMessage = when {
                latestError != null && pendingAfter > 0 -> latestError!!
                pendingAfter == 0 -> "Sync complete. $syncedCount record(s) uploaded."
                else -> "$pendingAfter record(s) are still pending sync."
            }
            SyncResult(pending.size, syncedCount, pendingAfter, latestError)
        }
    }

    /**
     * Uploads the media of one completed record, then the record itself when its
     * checksum changed since the last successful sync.
     */
    suspend fun syncRecordNow(record: DailyWorkRecord): Boolean = withContext(Dispatchers.IO) {
        processSyncMutex.withLock {
            // The error is cleared first so a message from an earlier run cannot be shown for this
            // one.
            detailedSyncError = null
            if (!isCompletedRecord(record)) {
                lastStatusMessage = "Workday ${record.id} is not ready for final sync."
                return@withContext false
            }
            if (!uploadRecordMedia(record)) {
                lastStatusMessage = detailedSyncError
                    ?: "Media upload failed for ${record.id}. The workday remains safely saved on this device."
                return@withContext false
            }
            // An unchanged record skips the network call but still counts as synced. Its media is
            // uploaded either way.
            if (shouldUpload(record) && !uploadRecord(record)) {
                lastStatusMessage = detailedSyncError
                    ?: "Cloud sync failed for ${record.id}. The workday remains safely saved on this device."
                return@withContext false
            }
            // The checksum is saved after a successful or skipped upload, so an unchanged record
            // stays out of the pending count.
            markRecordSynced(record)
            lastStatusMessage = "Workday ${record.id} and its media are fully synced."
            true
        }
    }

    private suspend fun uploadRecordMedia(record: DailyWorkRecord): Boolean {
        // Photo IDs are gathered from jobs (before, after and job card photos), inspection items,
        // supplier and fuel receipts and the accommodation receipt.
        val ids = buildList {
            record.jobs.forEach { addAll(it.photoBeforeIds + it.photoAfterIds + it.jobCardPhotoIds) }
            record.inspectionReports.forEach { report -> report.items.forEach { addAll(it.photoIds) } }
            record.suppliers.forEach { addAll(it.photoReceiptIds) }
            record.fuels.forEach { addAll(it.photoReceiptIds) }
            addAll(record.accommodation?.receiptPhotoIds.orEmpty())
        }.distinct()
        return uploadMediaIds(ids)
    }

    /** Uploads workflow media IDs that are not yet known to be synced. */
    suspend fun uploadSiteWorkflowMedia(ids: List<String>): Boolean = uploadMediaIds(ids.distinct())

    /**
     * Alias that shares the same upload path and synced-ID bookkeeping.
     */
    suspend fun uploadPhotos(ids: List<String>): Boolean = uploadSiteWorkflowMedia(ids)

    private suspend fun uploadMediaIds(ids: List<String>): Boolean = coroutineScope {
        // The server is asked about IDs not yet recorded locally before anything is uploaded, so
        // media the server already has is not sent again. An empty list makes no network call and
        // returns true.
        val alreadyUploaded = reconcileSyncedPhotoIds(ids, loadSyncedPhotoIds()).toMutableSet()
        // Upload order follows the caller's list, minus IDs known to be stored.
        val pending = ids.distinct().filter { it !in alreadyUploaded }
        var firstError: String? = null
        // At most three uploads run at once. For example, seven pending IDs go up as batches of 3,
        // 3 and 1, and each batch finishes before the next starts.
        pending.chunked(MAX_CONCURRENT_MEDIA_UPLOADS).forEach { batch ->
            val prepared = batch.mapNotNull { id ->
                val media = photoStore.readMedia(id)
                // A missing local file is recorded as the first error but does not stop the other
                // IDs. The overall result is still false.
                if (media == null) {
                    if (firstError == null) firstError = "Media $id is referenced by this record but is missing from this device. The record remains safely pending."
                    null
                } else {
                    id to media
                }
            }
            // Each upload runs in its own coroutine on the IO dispatcher. uploadSingleMedia blocks
            // its thread, including while sleeping between retries.
            val deferred = prepared.map { (id, media) ->
                async(Dispatchers.IO) { uploadSingleMedia(id, media) }
            }
            deferred.forEach { task ->
                val result = task.await()
                if (result.succeeded) {
                    alreadyUploaded += result.id
                    // Progress is saved after every success, so IDs uploaded before a later
                    // failure are not sent again next time.
                    saveSyncedPhotoIds(alreadyUploaded)
                } else if (firstError == null) {
                    firstError = result.failureMessage
                }
            }
        }
        // Only the first failure is kept. On success this clears detailedSyncError to null.
        detailedSyncError = firstError
        firstError == null
    }

    /**
     * Walks any JSON tree and collects non-blank, trimmed string values found under the listed
     * keys, at any depth. Strings under other keys are ignored.
     */
    private fun collectMediaIds(element: JsonElement): List<String> {
        val targetKeys = setOf(
            "mediaIds",
            "photoReceiptIds",
            "receiptPhotoIds",
            "receiptPhotos",
            "photos",
            "photoIds",
            "photoBeforeIds",
            "photoAfterIds",
            "jobCardPhotoIds",
            "jobCardScanIds"
        )
        val output = mutableListOf<String>()
        fun walk(node: JsonElement, keyName: String?) {
            // Array elements inherit the key of their array, so ["a", ["b"]] under "photoIds"
            // yields both "a" and "b". Objects inside such arrays switch to their own keys.
            val isMediaKey = keyName in targetKeys
            when (node) {
                is JsonObject -> node.forEach { (key, value) -> walk(value, key) }
                is JsonArray -> {
                    // Strings directly inside a media-key array are added here and again when walk
                    // visits them below, which produces repeated IDs for the caller to remove.
                    if (isMediaKey) {
                        node.forEach { child ->
                            (child as? JsonPrimitive)?.contentOrNull?.trim()
                                ?.takeIf { it.isNotBlank() }
                                ?.let(output::add)
                        }
                    }
                    node.forEach { child -> walk(child, keyName) }
                }
                is JsonPrimitive -> if (isMediaKey) {
                    // JsonNull has no content and is skipped, as are blank strings.
                    node.contentOrNull?.trim()?.takeIf { it.isNotBlank() }?.let(output::add)
                }
            }
        }
        walk(element, null)
        return output
    }

    /**
     * Result of up to three attempts for one ID. The ID is carried along so the batch loop can
     * record it after await.
     */
    private data class MediaUploadResult(
        val id: String,
        val succeeded: Boolean,
        val failureMessage: String? = null
    )

    /**
     * Retries only retriable failures. Attempt 1 fails and waits 900 ms, attempt 2 fails and waits
     * 1800 ms, and attempt 3 returns its failure. A non-retriable failure such as HTTP 404 returns
     * at once.
     */
    private fun uploadSingleMedia(id: String, media: PhotoStore.StoredMedia, tokenOverride: String? = null): MediaUploadResult {
        var lastFailure = "Media upload failed for $id."
        for (attempt in 1..3) {
            val result = uploadSingleMediaAttempt(id, media, tokenOverride)
            if (result.succeeded) return MediaUploadResult(id, true)
            result.failureMessage?.let { lastFailure = it }
            if (!result.retriable || attempt == 3) return MediaUploadResult(id, false, lastFailure)
            try {
                // The wait grows linearly with the attempt number.
                Thread.sleep(attempt * 900L)
            } catch (_: InterruptedException) {
                // The interrupt flag is restored so code further up can still see the
                // interruption, and the upload is reported as failed.
                Thread.currentThread().interrupt()
                return MediaUploadResult(id, false, "Media upload interrupted for $id.")
            }
        }
        return MediaUploadResult(id, false, lastFailure)
    }

    private fun uploadSingleMediaAttempt(
        id: String,
        media: PhotoStore.StoredMedia,
        tokenOverride: String? = null
    ): MediaUploadAttempt {
        var connection: HttpURLConnection? = null
        val attempt = try {
            val url = URL("$apiBase/media/upload")
            // A random boundary per request makes it unlikely that file bytes contain the
            // separator.
            val boundary = "Boundary-${UUID.randomUUID()}"
            val lineBreak = "\r\n"
            // The body has two multipart parts: a "photoId" text field holding the ID, then the
            // "photo" file part carrying the stored file name and MIME type.
            val preamble = "--$boundary$lineBreak" +
                "Content-Disposition: form-data; name=\"photoId\"$lineBreak$lineBreak" +
                "$id$lineBreak" +
                "--$boundary$lineBreak" +
                "Content-Disposition: form-data; name=\"photo\"; filename=\"${media.fileName}\"$lineBreak" +
                "Content-Type: ${media.mimeType}$lineBreak$lineBreak"
            val preambleBytes = preamble.toByteArray(Charsets.UTF_8)
            // The closing boundary adds a leading line break and trailing dashes. With a
            // 45-character boundary it is 53 bytes.
            val postamble = "$lineBreak--$boundary--$lineBreak".toByteArray(Charsets.UTF_8)
            // The project path passes its own token. Other callers read the current one from
            // preferences.
            val token = tokenOverride
                ?: prefs.getString("velroto_id_token", "").orEmpty().trim()
            // A missing token is not retriable, so the retry loop stops after a single attempt.
            if (token.isBlank()) {
                return MediaUploadAttempt(false, false, "Media upload paused: sign in again to refresh the mobile session.")
            }
            val openedConnection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                // Connecting may take 20 seconds, and waiting for the response 60 seconds, to
                // allow for large files.
                connectTimeout = 20_000
                readTimeout = 60_000
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                setRequestProperty("Authorization", "Bearer $token")
                // Stream the file directly; fixed-length mode avoids buffering the whole multipart body in memory.
                setFixedLengthStreamingMode(preambleBytes.size + media.sizeBytes + postamble.size)
            }
            connection = openedConnection
            DataOutputStream(openedConnection.outputStream).use { output ->
                output.write(preambleBytes)
                media.file.inputStream().use { input ->
                    input.copyTo(output, bufferSize = 8 * 1024)
                }
                output.write(postamble)
                output.flush()
            }
            // Reading responseCode completes the request and waits for the server's reply.
            val code = openedConnection.responseCode
            if (code in 200..299) {
                MediaUploadAttempt(true, false)
            } else {
                // A failure without an error stream yields an empty body, reported as "No server
                // message.".
                val errorBody = openedConnection.errorStream?.let { BufferedReader(InputStreamReader(it)) }
                    ?.use { it.readText() }.orEmpty()
                // Timeouts (408), too-early (425), rate limiting (429) and any 5xx are retried.
                // Other codes, such as 400, 401 or 413, fail at once.
                val retriable = code == 408 || code == 425 || code == 429 || code in 500..599
                MediaUploadAttempt(false, retriable, "Media upload failed for $id ($code): ${errorBody.ifBlank { "No server message." }}")
            }
        } catch (t: Throwable) {
            // Every throwable is caught, including failures while opening the connection or
            // reading the file.
            MediaUploadAttempt(
                false,
                isRetriableMediaFailure(t),
                formatNetworkError("Media upload failed for $id", t)
            )
        }
        // The connection is released whether the attempt succeeded or failed.
        connection?.disconnect()
        // A network usage sample is taken after each attempt, including failed ones.
        MobileNetworkUsageReporter.sample(context, MobileNetworkUsageCategory.MEDIA)
        return attempt
    }

    /**
     * Any IOException, which includes timeouts and unknown hosts, is treated as retriable. Other
     * throwables are not.
     */
    private fun isRetriableMediaFailure(error: Throwable): Boolean =
        error is SocketTimeoutException || error is UnknownHostException || error is IOException

    /**
     * Outcome of one HTTP try. retriable tells uploadSingleMedia whether another attempt is
     * worthwhile.
     */
    private data class MediaUploadAttempt(
        val succeeded: Boolean,
        val retriable: Boolean,
        val failureMessage: String? = null
    )

    /**
     * Returns the local set plus any IDs the server confirms, and saves the merged set when it
     * grew.
     */
    private fun reconcileSyncedPhotoIds(ids: List<String>, locallySynced: Set<String>): Set<String> {
        val unknownIds = ids.distinct().filter { it !in locallySynced }
        /**
         * If every requested ID is already known, no network call is made.
         */
        if (unknownIds.isEmpty()) return locallySynced
        val token = prefs.getString("velroto_id_token", "").orEmpty().trim()
        /**
         * Without a token nothing can be checked, so only local knowledge is used.
         */
        if (token.isBlank()) return locallySynced
        val confirmed = locallySynced.toMutableSet()
        /**
         * IDs are sent 200 per request. For example, 450 unknown IDs make three calls of 200, 200
         * and 50, and a failed call only loses its own batch.
         */
        unknownIds.chunked(200).forEach { batch ->
            var connection: HttpURLConnection? = null
            try {
                connection = (URL("$apiBase/media/status").openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("Authorization", "Bearer $token")
                    connectTimeout = 15_000
                    readTimeout = 15_000
                    doOutput = true
                }
                val payload = buildJsonObject {
                    // The request body has the form {"mediaIds": [...]}.
                    put("mediaIds", buildJsonArray { batch.forEach { add(JsonPrimitive(it)) } })
                }.toString().toByteArray(Charsets.UTF_8)
                connection.outputStream.use { it.write(payload) }
                if (connection.responseCode in 200..299) {
                    val body = connection.inputStream.bufferedReader().use { it.readText() }
                    // Only a top-level "confirmed" string array is read. Non-2xx replies and other
                    // response shapes add nothing.
                    val root = json.parseToJsonElement(body) as? JsonObject
                    (root?.get("confirmed") as? JsonArray)
                        ?.mapNotNull { item -> (item as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf(String::isNotBlank) }
                        ?.let(confirmed::addAll)
                }
            } catch (_: Throwable) {
                // Conservative fallback: never infer that media exists when the status API is unavailable.
            } finally {
                connection?.disconnect(); MobileNetworkUsageReporter.sample(
                context,
                MobileNetworkUsageCategory.MEDIA
            )
            }
        }
        /**
         * The merged set is written back only when the server confirmed something new.
         */
        if (confirmed != locallySynced) saveSyncedPhotoIds(confirmed)
        return confirmed
    }

    /**
     * Posts the record's sync JSON once, with no retry. On failure it stores a message in
     * detailedSyncError and returns false.
     */
    private fun uploadRecord(record: DailyWorkRecord): Boolean {
        val uploaded = try {
            val url = URL("$apiBase/workday/sync")
            val connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                connectTimeout = 20_000
                readTimeout = 20_000
                // The Authorization header is added only when a token exists, so the request is
                // still sent without one.
                val token = prefs.getString("velroto_id_token", "")
                if (!token.isNullOrBlank()) {
                    setRequestProperty("Authorization", "Bearer $token")
                }
                doOutput = true
            }
            val payload = json.encodeToString(JsonObject.serializer(), toSyncPayload(record))

            connection.outputStream.use { os ->
                os.write(payload.toByteArray(Charsets.UTF_8))
            }

            val code = connection.responseCode
            if (code in 200..299) {
                true
            } else {
                // The server's error body is read from errorStream, or from inputStream when there
                // is none.
                val body = BufferedReader(
                    InputStreamReader(connection.errorStream ?: connection.inputStream)
                ).use { it.readText() }
                detailedSyncError = "Cloud sync failed for ${record.id} ($code): ${body.ifBlank { "No server message." }}"
                false
            }
        } catch (t: Throwable) {
            detailedSyncError = formatNetworkError("Cloud sync failed for ${record.id}", t)
            false
        }
        // A usage sample is taken for every attempt, including exceptions.
        MobileNetworkUsageReporter.sample(context, MobileNetworkUsageCategory.SYNC)
        return uploaded
    }

    /**
     * Same request pattern as uploadRecord, but aimed at the events endpoint.
     */
    private fun uploadWorkdayEvent(event: PendingWorkdayEvent): Boolean {
        val uploaded = try {
            val url = URL("$apiBase/workday/events")
            val connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                connectTimeout = 20_000
                readTimeout = 20_000
                val token = prefs.getString("velroto_id_token", "")
                if (!token.isNullOrBlank()) {
                    setRequestProperty("Authorization", "Bearer $token")
                }
                doOutput = true
            }
            // The whole queued event, retryCount and lastError included, is the request body.
            val payload = json.encodeToString(PendingWorkdayEvent.serializer(), event)
            connection.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            if (code in 200..299) true else {
                val body = BufferedReader(
                    InputStreamReader(connection.errorStream ?: connection.inputStream)
                ).use { it.readText() }
                // The eventId in the message lets a stored lastError be traced to its event.
                detailedSyncError = "Live event sync failed for ${event.eventId} ($code): ${body.ifBlank { "No server message." }}"
                false
            }
        } catch (t: Throwable) {
            detailedSyncError = formatNetworkError("Live event sync failed for ${event.eventId}", t)
            false
        }
        MobileNetworkUsageReporter.sample(context, MobileNetworkUsageCategory.SYNC)
        return uploaded
    }

    /**
     * Builds the upload JSON. Timestamps become ISO-8601 UTC strings, required doubles go through
     * finite() and optional ones through finiteOrNull(), because JSON numbers cannot hold NaN or
     * infinity.
     */
    private fun toSyncPayload(record: DailyWorkRecord): JsonObject {
        return buildJsonObject {
            put("id", record.id)
            put("employeeId", record.employeeId)
            put("assistantIds", buildStringArray(record.assistantIds))
            // For example, 1500 ms becomes "1970-01-01T00:00:01.500Z".
            put("date", iso(record.dateMillis))
            putNullableString("vehicleId", record.vehicleId)
            putNullableDouble("startMileage", record.startMileage.finiteOrNull())
            putNullableDouble("endMileage", record.endMileage.finiteOrNull())
            val stay = record.accommodation
            if (stay != null) {
                put("accommodation", buildJsonObject {
                    put("stayDate", stay.stayDate)
                    put("accommodationName", stay.accommodationName)
                    put("location", stay.location)
                    put("amount", stay.amount.finite())
                    putNullableDouble("subsistenceAmount", stay.subsistenceAmount.finiteOrNull())
                    put("receiptPhotoIds", buildStringArray(stay.receiptPhotoIds))
                    put("capturedAt", iso(stay.capturedAtMillis))
                })
            } else {
                // A missing accommodation is written as explicit null, so the key is always
                // present.
                put("accommodation", JsonNull)
            }
            // Day start and end locations are left out entirely when absent, unlike accommodation
            // or a vehicle change location, which are written as null.
            record.dayStartLocation?.let { putLatLng("dayStartLocation", it.lat, it.lng) }
            record.dayEndLocation?.let { putLatLng("dayEndLocation", it.lat, it.lng) }
            // The totals are computed on the record, and a non-finite result is sent as 0.0.
            put("totalHours", record.getTotalHours().finite())
            put("totalDistanceKm", record.getTotalDistanceKm().finite())

            put("workshops", buildJsonArray {
                record.workshops.forEach { workshop ->
                    add(buildJsonObject {
                        put("start", iso(workshop.start))
                        put("end", iso(workshop.end))
                        putLatLng("startLocation", workshop.startLocation.lat, workshop.startLocation.lng)
                        putLatLng("endLocation", workshop.endLocation.lat, workshop.endLocation.lng)
                        putNullableString("category", workshop.category)
                        putNullableString("jobId", workshop.jobId)
                        putNullableString("description", workshop.description)
                    })
                }
            })

            put("travels", buildJsonArray {
                record.travels.forEach { travel ->
                    add(buildJsonObject {
                        put("startTime", iso(travel.startTime))
                        put("endTime", iso(travel.endTime))
                        putLatLng("startLocation", travel.startLocation.lat, travel.startLocation.lng)
                        putLatLng("endLocation", travel.endLocation.lat, travel.endLocation.lng)
                        put("startMileage", travel.startMileage.finite())
                        put("endMileage", travel.endMileage.finite())
                        putNullableString("vehicleId", travel.vehicleId)
                        put("distanceMeters", travel.distanceTraveledMeters.finite())
                    })
                }
            })

            put("suppliers", buildJsonArray {
                record.suppliers.forEach { supplier ->
                    add(buildJsonObject {
                        put("arrivalTime", iso(supplier.arrivalTime))
                        put("departureTime", iso(supplier.departureTime))
                        putLatLng("arrivalLocation", supplier.arrivalLocation.lat, supplier.arrivalLocation.lng)
                        putLatLng("departureLocation", supplier.departureLocation.lat, supplier.departureLocation.lng)
                        put("supplierName", supplier.supplierName)
                        putNullableDouble("amountSpent", supplier.amountSpent.finiteOrNull())
                        putNullableString("whatPurchased", supplier.whatPurchased)
                        putNullableString("jobId", supplier.jobId)
                        putNullableDouble("startMileage", supplier.startMileage.finiteOrNull())
                        putNullableDouble("endMileage", supplier.endMileage.finiteOrNull())
                        putNullableString("vehicleId", supplier.vehicleId)
                        put("photoReceiptIds", buildStringArray(supplier.photoReceiptIds))
                    })
                }
            })

            put("fuels", buildJsonArray {
                record.fuels.forEach { fuel ->
                    add(buildJsonObject {
                        put("arrivalTime", iso(fuel.arrivalTime))
                        put("departureTime", iso(fuel.departureTime))
                        putLatLng("arrivalLocation", fuel.arrivalLocation.lat, fuel.arrivalLocation.lng)
                        putLatLng("departureLocation", fuel.departureLocation.lat, fuel.departureLocation.lng)
                        putNullableDouble("startMileage", fuel.startMileage.finiteOrNull())
                        putNullableDouble("endMileage", fuel.endMileage.finiteOrNull())
                        putNullableDouble("litersFilled", fuel.litersFilled.finiteOrNull())
                        putNullableDouble("oilLiters", fuel.oilLiters.finiteOrNull())
                        put("totalCost", fuel.totalCost.finite())
                        putNullableDouble("pricePerLiter", fuel.pricePerLiter.finiteOrNull())
                        putNullableString("fuelStationName", fuel.fuelStationName)
                        // Enum values are sent by their constant name, and so are job status and
                        // segment category below.
                        put("fuelUsageTarget", fuel.fuelUsageTarget.name)
                        putNullableString("fuelUsageLabel", fuel.fuelUsageLabel)
                        putNullableString("vehicleId", fuel.vehicleId)
                        put("photoReceiptIds", buildStringArray(fuel.photoReceiptIds))
                    })
                }
            })

            put("jobs", buildJsonArray {
                record.jobs.forEach { job ->
                    add(buildJsonObject {
                        put("jobId", job.jobId)
                        put("clientName", job.clientName)
                        putNullableString("siteName", job.siteName)
                        putNullableString("startDescription", job.startDescription)
                        putNullableString("endDescription", job.endDescription)
                        put("startTime", iso(job.startTime))
                        put("endTime", iso(job.endTime))
                        putLatLng("startLocation", job.startLocation.lat, job.startLocation.lng)
                        putLatLng("endLocation", job.endLocation.lat, job.endLocation.lng)
                        putNullableDouble("startMileage", job.startMileage.finiteOrNull())
                        putNullableDouble("endMileage", job.endMileage.finiteOrNull())
                        putNullableString("vehicleId", job.vehicleId)
                        put("status", job.status.name)
                        put("photoBeforeIds", buildStringArray(job.photoBeforeIds))
                        put("photoAfterIds", buildStringArray(job.photoAfterIds))
                        put("jobCardPhotoIds", buildStringArray(job.jobCardPhotoIds))
                        val jobCardData = job.jobCardData
                        if (jobCardData != null) {
                            put("jobCardData", buildJsonObject {
                                put("templateId", jobCardData.templateId)
                                put("templateName", jobCardData.templateName)
                                // Job card maps are copied key by key into nested JSON objects,
                                // keeping the record's keys.
                                put("fieldValues", buildJsonObject {
                                    jobCardData.fieldValues.forEach { (key, value) ->
                                        put(key, value)
                                    }
                                })
                                put("checklistValues", buildJsonObject {
                                    jobCardData.checklistValues.forEach { (key, value) ->
                                        put(key, value)
                                    }
                                })
                                put("rowValues", buildJsonObject {
                                    jobCardData.rowValues.forEach { (key, value) ->
                                        put(key, value)
                                    }
                                })
                            })
                        } else {
                            put("jobCardData", JsonNull)
                        }
                    })
                }
            })

            put("inspectionReports", buildJsonArray {
                record.inspectionReports.forEach { report ->
                    add(buildJsonObject {
                        put("id", report.id)
                        put("jobId", report.jobId)
                        put("clientName", report.clientName)
                        putNullableString("siteName", report.siteName)
                        putNullableString("reportTitle", report.reportTitle)
                        putNullableString("inspectionPurpose", report.inspectionPurpose)
                        putNullableString("startDescription", report.startDescription)
                        putNullableString("reportSummary", report.reportSummary)
                        putNullableString("inspectorName", report.inspectorName)
                        put("startTime", iso(report.startTime))
                        put("endTime", iso(report.endTime))
                        putLatLng("startLocation", report.startLocation.lat, report.startLocation.lng)
                        putLatLng("endLocation", report.endLocation.lat, report.endLocation.lng)
                        put("items", buildJsonArray {
                            report.items.forEach { item ->
                                add(buildJsonObject {
                                    put("id", item.id)
                                    put("photoIds", buildStringArray(item.photoIds))
                                    putNullableString("area", item.area)
                                    putNullableString("title", item.title)
                                    put("description", item.description)
                                    putNullableString("requiredAction", item.requiredAction)
                                    putNullableString("priority", item.priority)
                                    putNullableString("status", item.status)
                                    putNullableString("assignedTo", item.assignedTo)
                                    putNullableString("estimatedMaterials", item.estimatedMaterials)
                                    putNullableDouble(
                                        "estimatedLaborHours",
                                        item.estimatedLaborHours.finiteOrNull()
                                    )
                                    putNullableDouble("estimatedCost", item.estimatedCost.finiteOrNull())
                                    put("createdAt", iso(item.createdAt))
                                })
                            }
                        })
                    })
                }
            })

            put("vehicleChanges", buildJsonArray {
                record.vehicleChanges.forEach { change ->
                    add(buildJsonObject {
                        put("changedAt", iso(change.changedAt))
                        putNullableString("fromVehicleId", change.fromVehicleId)
                        put("toVehicleId", change.toVehicleId)
                        putNullableString("reason", change.reason)
                        // A missing change location is written as an explicit null.
                        change.location?.let { location ->
                            putLatLng("location", location.lat, location.lng)
                        } ?: put("location", JsonNull)
                        putNullableDouble("mileage", change.mileage.finiteOrNull())
                    })
                }
            })

            put("privateSegments", buildJsonArray {
                record.privateSegments.forEach { segment ->
                    add(buildJsonObject {
                        put("startTime", iso(segment.startTime))
                        put("endTime", iso(segment.endTime))
                        putLatLng("startLocation", segment.startLocation.lat, segment.startLocation.lng)
                        putLatLng("endLocation", segment.endLocation.lat, segment.endLocation.lng)
                        put("description", segment.description)
                        put("category", segment.category.name)
                        putNullableString("workRelatedTask", segment.workRelatedTask)
                        putNullableString("notes", segment.notes)
                    })
                }
            })

            // Completion is judged by endNotes, so this field is the one the server sees when
            // deciding whether a day is finished.
            putNullableString("endNotes", record.endNotes)
        }
    }

    /**
     * Blank IDs are dropped, so ["a", "", "b"] becomes ["a", "b"].
     */
    private fun buildStringArray(values: List<String>): JsonArray {
        return buildJsonArray {
            values.filter(String::isNotBlank).forEach { add(JsonPrimitive(it)) }
        }
    }

    /**
     * Non-blank end notes are the only marker of a finished workday. Until they exist, a record is
     * never counted as pending or synced.
     */
    private fun isCompletedRecord(record: DailyWorkRecord): Boolean {
        return !record.endNotes.isNullOrBlank()
    }

    private fun iso(epochMillis: Long): String = Instant.ofEpochMilli(epochMillis).toString()

    /**
     * NaN and infinities become 0.0, for fields that must always carry a number.
     */
    private fun Double.finite(): Double {
        return if (isFinite()) this else 0.0
    }

    /**
     * Null, NaN or infinity all become null.
     */
    private fun Double?.finiteOrNull(): Double? = this?.takeIf(Double::isFinite)

    private fun JsonObjectBuilder.putLatLng(key: String, lat: Double, lng: Double) {
        put(key, buildJsonObject {
            // Non-finite coordinates are sent as 0.0.
            put("lat", lat.finite())
            put("lng", lng.finite())
        })
    }

    private fun JsonObjectBuilder.putNullableString(key: String, value: String?) {
        // Null is written as explicit JSON null, so the key is always present.
        put(key, value?.let(::JsonPrimitive) ?: JsonNull)
    }

    private fun JsonObjectBuilder.putNullableDouble(key: String, value: Double?) {
        put(key, value?.let(::JsonPrimitive) ?: JsonNull)
    }

    /**
     * Hashes the full serialized record, not only the sync payload, so any change to a serialized
     * field marks it for upload.
     */
    private fun checksum(record: DailyWorkRecord): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = json.encodeToString(DailyWorkRecord.serializer(), record).toByteArray(Charsets.UTF_8)
        // Each byte becomes two lowercase hex digits (0x0a → "0a"), giving a 64-character string
        // for SHA-256.
        return digest.digest(bytes).joinToString("") { "%02x".format(it) }
    }

    /**
     * A record with no stored hash, such as one never synced, always compares unequal and uploads.
     */
    private fun shouldUpload(record: DailyWorkRecord): Boolean {
        val key = "synced_hash_${record.id}"
        val currentHash = checksum(record)
        val previousHash = prefs.getString(key, null)
        return previousHash != currentHash
    }

    private fun markRecordSynced(record: DailyWorkRecord) {
        val key = "synced_hash_${record.id}"
        // apply() updates memory at once and writes to disk in the background.
        prefs.edit().putString(key, checksum(record)).apply()
    }

    /**
     * The stored set is returned as read. Callers make their own mutable copies before changing
     * it.
     */
    private fun loadSyncedPhotoIds(): Set<String> {
        return prefs.getStringSet(PREF_SYNCED_PHOTO_IDS, emptySet()).orEmpty()
    }

    /**
     * The whole set is rewritten on each call, which uploadMediaIds does after every successful
     * file.
     */
    private fun saveSyncedPhotoIds(ids: Set<String>) {
        prefs.edit().putStringSet(PREF_SYNCED_PHOTO_IDS, ids).apply()
    }

    /**
     * TLS, DNS and timeout errors get fixed texts. Others show the class name and message, e.g. an
     * IOException "reset" gives "<prefix>: IOException: reset", and a blank message gives
     * "<prefix>: IOException".
     */
    private fun formatNetworkError(prefix: String, t: Throwable): String {
        return when (t) {
            is SSLHandshakeException, is CertPathValidatorException ->
                "$prefix: Secure connection failed (certificate validation). Check emulator date/time or try a newer emulator image/device."
            is UnknownHostException ->
                "$prefix: Network unavailable or host not reachable. Check internet connection."
            is SocketTimeoutException ->
                "$prefix: The server took too long to respond. Please try again."
            else -> "$prefix: ${t.javaClass.simpleName}${t.message?.takeIf { it.isNotBlank() }?.let { ": $it" } ?: ""}"
        }
    }

    private companion object {
        /**
         * A single preference key holds the media IDs known to be stored on the server, shared by
         * all employees and by record and event sync.
         */
        const val PREF_SYNCED_PHOTO_IDS = "velroto_synced_photo_ids_v1"
        /**
         * The batch size in uploadMediaIds, which is also the most uploads running at once.
         */
        const val MAX_CONCURRENT_MEDIA_UPLOADS = 3
        /**
         * Shared by every SyncManager instance in the process, so record, event and checklist
         * syncs never run concurrently.
         */
        val processSyncMutex = Mutex()
        // Serializes project progress delivery.
        val projectSyncMutex = Mutex()
        /**
         * Prefix of the per-account media receipt keys, followed by the scope's storageKey.
         */
        const val PROJECT_MEDIA_KEY_PREFIX = "velroto_project_media_"
    }
}
