package com.velroto.android.data

import android.content.Context
import java.io.File
import java.time.Instant
import kotlinx.serialization.json.Json

/**
 * Project progress reports, one JSON file each under the account scope's storage key. A file
 * that no longer decodes is kept and counted, never dropped.
 */
class ProjectProgressStore(context: Context) {
    private val appContext = context.applicationContext
    private val root = File(context.filesDir, "ProjectProgress")
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * Validates the report through ProjectProgressRequest.create and queues it for the signed-in
     * account. A missing quantity fails create's positive-amount check.
     */
    fun saveProgress(
        context: WorkerProjectContext,
        quantityDelta: Double?,
        notes: String,
        evidencePhotoIds: List<String>,
        attachCurrentPhotos: Boolean,
    ): ProjectProgressRequest {
        val evidence = if (attachCurrentPhotos) evidencePhotoIds else emptyList()
        val request = ProjectProgressRequest.create(context, quantityDelta ?: Double.NaN, notes, evidence)
        enqueue(WorkerProjectService.scope(appContext), request)
        return request
    }

    fun enqueue(scope: ProjectAccountScope, request: ProjectProgressRequest) = write(SavedProjectProgress(scope, request))

    /** Newest first; sync delivers them in reverse, oldest first. */
    fun reports(scope: ProjectAccountScope): List<SavedProjectProgress> = decoded(File(root, scope.storageKey))
        .mapNotNull { it.getOrNull() }
        .sortedByDescending { runCatching { Instant.parse(it.request.capturedAt) }.getOrDefault(Instant.EPOCH) }

    fun load(scope: ProjectAccountScope, clientEventId: String): SavedProjectProgress? =
        reports(scope).firstOrNull { it.request.clientEventId == clientEventId }

    fun queuedCount(scope: ProjectAccountScope): Int = reports(scope).count { it.needsDelivery }

    fun unreadableCount(scope: ProjectAccountScope): Int = decoded(File(root, scope.storageKey)).count { it.isFailure }

    fun recordReceipt(saved: SavedProjectProgress, receipt: ProjectProgressReceipt) = write(
        saved.copy(state = receipt.status, receipt = receipt, lastError = null, lastAttemptAt = Instant.now().toString())
    )

    // A conflict (409) waits for the office; any other failure stays queued for the next run.
    fun recordFailure(saved: SavedProjectProgress, error: Exception) = write(
        saved.copy(
            state = if ((error as? ProjectRequestException)?.statusCode == 409) "needs_attention" else saved.state,
            retryCount = saved.retryCount + 1,
            lastError = error.message,
            lastAttemptAt = Instant.now().toString(),
        )
    )

    fun retryNeedsAttention(scope: ProjectAccountScope, clientEventId: String) {
        load(scope, clientEventId)?.takeIf { it.state == "needs_attention" }
            ?.let { write(it.copy(state = "pending", lastError = null)) }
    }

    // Photos of every stored report stay on the device, whatever the account.
    fun isMediaPinned(id: String): Boolean = root.listFiles().orEmpty().any { dir ->
        decoded(dir).any { it.getOrNull()?.request?.evidenceMediaIds?.contains(id) == true }
    }

    private fun decoded(dir: File): List<Result<SavedProjectProgress>> = dir.listFiles().orEmpty()
        .filter { it.extension == "json" }
        .map { file -> runCatching { json.decodeFromString(SavedProjectProgress.serializer(), file.readText()) } }

    private fun write(saved: SavedProjectProgress) {
        val dir = File(root, saved.scope.storageKey).apply { mkdirs() }
        File(dir, "${saved.request.clientEventId.replace(':', '_')}.json")
            .writeText(json.encodeToString(SavedProjectProgress.serializer(), saved))
    }
}
