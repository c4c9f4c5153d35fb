/*
 * Holds one job inspection record as plain serializable fields, with identifiers, stage, state and
 * version all carried as strings or integers.
 */
package com.velroto.android

import kotlinx.serialization.Serializable

/**
 * The four nullable properties default to null, so decoding accepts input that omits them, while
 * every other property must be present.
 */
@Serializable
data class JobInspectionRecordDto(
    val id: String,
    val jobId: String,
    val scheduleId: String? = null,
    val templateId: String,
    val templateKey: String,
    val templateVersion: Int,
    val stage: String,
    val parentInspectionId: String? = null,
    val inspector: String,
    val state: String,
    val readyState: String,
    val safeStateAction: String? = null,
    val version: Int
)
