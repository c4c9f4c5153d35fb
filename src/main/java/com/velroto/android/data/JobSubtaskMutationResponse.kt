/*
 * Serializable result whose ok, error and message fields each default to null when absent.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class JobSubtaskMutationResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    val message: String? = null,
)
