package com.velroto.android.data

import android.content.Context
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Workday events waiting for delivery, oldest first, with a rising sequence per workday.
 */
class WorkdayEventStore(context: Context) {
    private val prefs = context.getSharedPreferences("velroto_workday_events", Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    fun pendingEvents(): List<PendingWorkdayEvent> = prefs.getString(QUEUE, null)?.let {
        runCatching { json.decodeFromString(serializer, it) }.getOrNull()
    }.orEmpty()

    fun pendingCount(): Int = pendingEvents().size

    fun pendingCount(workdayId: String): Int = pendingEvents().count { it.workdayId == workdayId }

    // Kept apart from the queue, so numbers keep rising after delivered events are removed.
    fun nextSequence(workdayId: String): Int = synchronized(lock) {
        val next = prefs.getInt("sequence_$workdayId", 0) + 1
        prefs.edit().putInt("sequence_$workdayId", next).commit()
        next
    }

    fun enqueue(event: PendingWorkdayEvent) = change { it + event }

    // The event keeps its place in the queue.
    fun update(event: PendingWorkdayEvent) = change { events -> events.map { if (it.eventId == event.eventId) event else it } }

    fun remove(eventId: String) = change { events -> events.filterNot { it.eventId == eventId } }

    // The screen queues while the worker delivers, so each read-modify-write holds the lock.
    private fun change(block: (List<PendingWorkdayEvent>) -> List<PendingWorkdayEvent>) {
        synchronized(lock) {
            prefs.edit().putString(QUEUE, json.encodeToString(serializer, block(pendingEvents()))).commit()
        }
    }

    private companion object {
        const val QUEUE = "queue"
        val serializer = ListSerializer(PendingWorkdayEvent.serializer())
        val lock = Any()
    }
}
