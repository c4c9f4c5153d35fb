package com.velroto.android

import kotlinx.serialization.Serializable

/**
 * Private to this file; all three fields are required when decoding.
 */
@Serializable
private data class InspectionEvidenceBody(val key: String, val type: String, val referenceId: String)
