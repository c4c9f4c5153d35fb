/*
 * Carries a decoded reply with an optional success flag, error and message text, and a list of
 * conflicts.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing any key still decodes, with conflicts empty.
 */
@Serializable
data class AssistantTeamActionResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    val message: String? = null,
    val conflicts: List<AssistantTeamConflict> = emptyList()
)
