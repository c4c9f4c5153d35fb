/*
 * Serializable body that carries only a business string.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ValidateBody(
    val business: String,
)
