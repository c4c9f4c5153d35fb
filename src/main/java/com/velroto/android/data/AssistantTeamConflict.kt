/*
 * Serializable record of an assistant id with a team leader's id and name, each defaulting to
 * null.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class AssistantTeamConflict(
    val assistantId: String? = null,
    val teamLeaderId: String? = null,
    val teamLeaderName: String? = null,
)
