/*
 * Holds a worker timeline status reply decoded with kotlinx.serialization, where every field has a
 * default.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * An absent states key decodes as an empty list, and other absent keys decode as null.
 */
@Serializable
data class WorkerTimelineStatusResponse(
    val ok: Boolean? = null,
    val enabled: Boolean? = null,
    val contractVersion: Int? = null,
    val states: List<WorkerTimelineState> = emptyList(),
    val error: String? = null,
    val message: String? = null
)
