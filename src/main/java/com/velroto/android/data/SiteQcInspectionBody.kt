/*
 * Holds one site QC inspection as a serializable value: job, site, template, form metadata,
 * responses, and optional schedule, signoffs and photo ids.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * When decoding, scheduleId, signoffs and photoIds may be absent and then take null or empty
 * lists; every other field must be present.
 */
@Serializable
data class SiteQcInspectionBody(
    val jobId: String,
    val siteName: String,
    val scheduleId: String? = null,
    val templateId: String,
    /** Form metadata key → string value. */
    val formMetadata: Map<String, String>,
    val responses: List<SiteQcInspectionResponseBody>,
    val signoffs: List<SiteQcSignoffBody> = emptyList(),
    val photoIds: List<String> = emptyList(),
)
