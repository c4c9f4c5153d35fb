/*
 * Holds one inspection record that kotlinx.serialization can encode and decode.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Decoding requires id and status, and any other missing field takes its default.
 */
@Serializable
data class SiteQcInspection(
    val id: String,
    val templateName: String = "",
    val status: String,
    val employeeCode: String = "",
    val submittedAt: String? = null,
    val reviewNote: String? = null,
)
