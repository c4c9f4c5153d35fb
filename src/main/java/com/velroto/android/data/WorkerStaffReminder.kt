/*
 * A serializable reminder in which every field has a default, so decoding can leave fields out.
 * Two computed properties derive its display text.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerStaffReminder(
    val id: String = "",
    val title: String = "Reminder",
    val notes: String = "",
    val scheduledDate: String = "",
    val scheduledTime: String = "",
    val recurrence: String = "once",
    val status: String = "active",
    val occurrenceDate: String? = null
) {
    /**
     * Uses the occurrence date when it is non-blank and otherwise falls back to the scheduled
     * date.
     */
    val displayDate: String
        get() = occurrenceDate?.takeIf { it.isNotBlank() } ?: scheduledDate

    /**
     * Matching ignores case, so "WEEKLY" shows as Weekly, and any other value shows as Once-off.
     */
    val recurrenceLabel: String
        get() = when (recurrence.lowercase()) {
            "weekly" -> "Weekly"
            "monthly" -> "Monthly"
            else -> "Once-off"
        }
}
