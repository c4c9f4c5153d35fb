/*
 * Holds a decoded transition reply. Every field defaults to null, so a reply missing any key still
 * decodes.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerTimelineTransitionResponse(
    val ok: Boolean? = null,
    val enabled: Boolean? = null,
    val state: WorkerTimelineState? = null,
    val error: String? = null,
    val message: String? = null,
)
