/*
 * Serializable data holder for a template id, stage and client event id, plus nullable schedule
 * and parent inspection ids.
 */
package com.velroto.android

import kotlinx.serialization.Serializable

/**
 * No field has a default, so with default Json settings every key, even nullable ones, must be
 * present when decoding.
 */
@Serializable
internal data class InspectionCreateBody(
    val templateId: String, val scheduleId: String?, val stage: String,
    val parentInspectionId: String?, val clientEventId: String,
)
