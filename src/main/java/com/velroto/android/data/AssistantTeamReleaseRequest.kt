/*
 * Serializable request body listing assistant IDs, with a detach time, a reason and an optional
 * leader workday ID.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class AssistantTeamReleaseRequest(
    val assistantIds: List<String>,
    val leaderWorkdayId: String? = null,
    val detachedAt: String,
    val reason: String,
)
