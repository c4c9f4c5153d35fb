/*
 * Describes one serializable segment of a worker's timeline, with its context, start and optional
 * end times, leader, destination, pay status, locations and reason.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Only id, contextType and startedAt must be present when decoding; missing fields become null,
 * except paidStatus, which defaults to PAID. Timestamps stay as unparsed strings.
 */
@Serializable
data class WorkerTimelineSegment(
    val id: String,
    val contextType: WorkerTimelineContextType,
    val startedAt: String,
    val endedAt: String? = null,
    val teamLeaderId: String? = null,
    val teamLeaderName: String? = null,
    val destinationType: WorkerTimelineDestinationType? = null,
    val destinationLabel: String? = null,
    val paidStatus: WorkerTimelinePaidStatus = WorkerTimelinePaidStatus.PAID,
    val startLocation: WorkerTimelineLocation? = null,
    val endLocation: WorkerTimelineLocation? = null,
    val reason: String? = null,
)
