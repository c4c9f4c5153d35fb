/*
 * Serializable request body describing one worker timeline transition, with required employee,
 * type, time, idempotency key, location and client, plus optional revision, team-leader,
 * destination, paid-status and reason fields.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * With default Json settings, fields left at their defaults (version 1, nulls) are omitted on
 * encoding and filled in when missing on decoding.
 */
@Serializable
data class WorkerTimelineTransitionRequest(
    val contractVersion: Int = 1,
    val employeeId: String,
    val transitionType: WorkerTimelineTransitionType,
    val occurredAt: String,
    val expectedRevision: Int? = null,
    val idempotencyKey: String,
    val leaderWorkdayId: String? = null,
    val fromTeamLeaderId: String? = null,
    val toTeamLeaderId: String? = null,
    val destinationType: WorkerTimelineDestinationType? = null,
    val destinationLabel: String? = null,
    val paidStatus: WorkerTimelinePaidStatus? = null,
    val reason: String? = null,
    val location: WorkerTimelineLocation,
    val client: WorkerTimelineClient,
)
