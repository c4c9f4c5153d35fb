/*
 * Holds one employee's serialized timeline for a work date and derives status answers from it.
 * Every derived member first checks isDayOpen, so a closed day yields false or "Day not active".
 * Past that check, the answers look only at currentSegment's context type and fields, never at the
 * segments list.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerTimelineState(
    val employeeId: String,
    val workDate: String,
    val sessionId: String? = null,
    val status: String,
    val startedAt: String? = null,
    val endedAt: String? = null,
    val revision: Int,
    val currentSegment: WorkerTimelineSegment? = null,
    val segments: List<WorkerTimelineSegment> = emptyList()
) {
    /**
     * Needs status "active" in any letter case and no endedAt, so "ACTIVE" with a null endedAt is
     * open, while "active" with an endedAt set is closed.
     */
    val isDayOpen: Boolean
        get() = status.equals("active", ignoreCase = true) && endedAt == null

    fun isAttachedTo(teamLeaderId: String): Boolean {
        if (!isDayOpen) return false
        // Leader ids match after trimming and uppercasing both sides, so " ab12" matches "AB12"; a
        // null segment or null leader id never matches.
        return currentSegment?.contextType == WorkerTimelineContextType.WITH_TEAM
            && currentSegment.teamLeaderId?.trim()?.uppercase() == teamLeaderId.trim().uppercase()
    }

    val canBeFetched: Boolean
        get() {
            if (!isDayOpen) return false
            val contexts = setOf(
                WorkerTimelineContextType.WORKSHOP,
                WorkerTimelineContextType.SITE,
                WorkerTimelineContextType.INDEPENDENT,
                WorkerTimelineContextType.BREAK
            )
            // A null currentSegment gives false, as do WITH_TEAM, LEADING, HOME and ENDED.
            return currentSegment?.contextType in contexts
        }

    val currentStatusLabel: String
        get() = when {
            !isDayOpen -> "Day not active"
            currentSegment == null -> "Day active"
            else -> when (currentSegment.contextType) {
                WorkerTimelineContextType.WITH_TEAM ->
                    "With ${currentSegment.teamLeaderName?.takeIf(String::isNotBlank) ?: currentSegment.teamLeaderId ?: "team leader"}"
                WorkerTimelineContextType.WORKSHOP -> "At workshop"
                WorkerTimelineContextType.SITE ->
                    currentSegment.destinationLabel?.takeIf(String::isNotBlank)?.let { "At $it" } ?: "At another site"
                WorkerTimelineContextType.INDEPENDENT -> "Working independently"
                WorkerTimelineContextType.LEADING -> "Leading a team"
                WorkerTimelineContextType.BREAK -> "On break"
                WorkerTimelineContextType.HOME -> "Dropped at home"
                WorkerTimelineContextType.ENDED -> "Day ended"
            }
        }
}
