package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
/**
 * The server's common error body.
 */
data class ProjectApiError(
    val error: String? = null,
    val message: String? = null,
    val code: String? = null,
)
