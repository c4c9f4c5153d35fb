package com.velroto.android

import kotlinx.serialization.Serializable

/**
 * All three fields are required when decoding.
 */
@Serializable
internal data class InspectionEvidenceBody(val key: String, val type: String, val referenceId: String)
