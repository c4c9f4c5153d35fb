package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Read only from error bodies; every field defaults to null.
 */
@Serializable
data class ChecklistSubmissionResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    val message: String? = null,
)
