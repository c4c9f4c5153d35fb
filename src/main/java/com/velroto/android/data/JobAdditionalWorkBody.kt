/*
 * Kotlinx-serializable data class carrying a report of additional job work: text fields, urgency,
 * disposition, optional estimate and material, photo strings and a client event id.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * On decoding, title, description, disposition, canCurrentVisitContinue and clientEventId must be
 * present because they have no defaults; the other fields may be absent.
 */
@Serializable
data class JobAdditionalWorkBody(
    val scheduleId: String? = null,
    val title: String,
    val description: String,
    val urgency: String = "normal",
    val disposition: String,
    val estimatedMinutes: Int? = null,
    val requiredMaterial: String? = null,
    val canCurrentVisitContinue: Boolean,
    val photos: List<String> = emptyList(),
    val clientEventId: String,
)
