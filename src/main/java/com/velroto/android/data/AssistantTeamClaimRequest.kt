package com.velroto.android.data

import kotlinx.serialization.Serializable

/** Assistant team */
@Serializable
data class AssistantTeamClaimRequest(
    val assistantIds: List<String>,
    val requestedTeamLeaderId: String? = null,
    val workDate: String? = null,
    val leaderWorkdayId: String? = null,
    val attachedAt: String,
)
