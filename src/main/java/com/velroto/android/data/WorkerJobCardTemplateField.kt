/*
 * Describes one serializable template field; only label has no default, so input without it fails
 * to decode.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerJobCardTemplateField(
    val label: String,
    val value: String? = null,
    val placeholder: String? = null,
    val wide: Boolean? = null,
    val inputType: String? = null
)
