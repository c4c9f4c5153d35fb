/*
 * Keeps a queue of checklist submissions in shared preferences as one JSON list under a single
 * key. Each read decodes the whole list, and every write goes through change, which rereads,
 * transforms and rewrites it under a shared lock. New entries are appended with a random id and
 * the current time; a failure bumps the retry count and keeps the entry, while success removes it
 * by id.
 */
package com.velroto.android.data

import android.content.Context
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Checklist submissions waiting for delivery, oldest first.
 */
class ChecklistSubmissionStore(context: Context) {
    private val prefs = context.getSharedPreferences("velroto_checklist_queue", Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    fun pendingSubmissions(): List<PendingChecklistSubmission> = prefs.getString(QUEUE, null)?.let {
        // A stored list that fails to decode reads as empty, and the next change then overwrites
        // it.
        runCatching { json.decodeFromString(serializer, it) }.getOrNull()
    }.orEmpty()

    fun pendingCount(): Int = pendingSubmissions().size

    // Matched as sync matches a prioritized workday: trimmed, employee ignoring case.
    fun pendingCount(employeeId: String, workDate: String): Int = pendingSubmissions().count {
        it.request.employeeId.trim().equals(employeeId.trim(), ignoreCase = true) && it.request.workDate.trim() == workDate.trim()
    }

    fun enqueue(request: ChecklistSubmissionRequest) =
        change { it + PendingChecklistSubmission(UUID.randomUUID().toString(), request, Instant.now().toString()) }

    /**
     * Matched by id, so the counter grows from the stored entry, not from the passed copy.
     */
    fun markFailed(pending: PendingChecklistSubmission, message: String) = change { queue ->
        queue.map { if (it.submissionId == pending.submissionId) it.copy(retryCount = it.retryCount + 1, lastError = message) else it }
    }

    fun markSynced(submissionId: String) = change { queue -> queue.filterNot { it.submissionId == submissionId } }

    private fun change(block: (List<PendingChecklistSubmission>) -> List<PendingChecklistSubmission>) {
        synchronized(lock) {
            // commit writes before returning, so a read right after sees the new list.
            prefs.edit().putString(QUEUE, json.encodeToString(serializer, block(pendingSubmissions()))).commit()
        }
    }

    private companion object {
        const val QUEUE = "queue"
        val serializer = ListSerializer(PendingChecklistSubmission.serializer())
        /**
         * Held in the companion, so every instance of this store in the process shares one lock.
         */
        val lock = Any()
    }
}
