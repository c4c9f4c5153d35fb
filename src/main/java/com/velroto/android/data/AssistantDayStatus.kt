/*
 * Carries one assistant's day status as a serializable data record, keyed by assistantId.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Only assistantId is required when decoding; any absent field takes its false or null default.
 */
@Serializable
data class AssistantDayStatus(
    val assistantId: String,
    val started: Boolean = false,
    val active: Boolean = false,
    val assignmentId: String? = null,
    val teamLeaderId: String? = null,
    val teamLeaderName: String? = null,
    val attachedAt: String? = null,
    val attachedToCurrentLeader: Boolean = false
)
