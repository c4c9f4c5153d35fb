/*
 * Serializable evidence payload keyed by requirement; the media reference, value text and unit
 * default to null when omitted.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class JobSubtaskEvidenceBody(
    val requirementKey: String,
    val evidenceType: String,
    val mediaReferenceId: String? = null,
    val valueText: String? = null,
    val unit: String? = null,
    val clientEventId: String,
)
