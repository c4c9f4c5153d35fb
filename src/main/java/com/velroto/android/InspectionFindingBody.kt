/*
 * Holds one inspection finding as a serializable payload, where defectRisk is the only field
 * without a default and the others fall back to fixed strings, an empty JSON array or null.
 */
package com.velroto.android

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

/**
 * Under kotlinx.serialization defaults, fields left at their default values are omitted from
 * encoded JSON unless the Json instance enables encodeDefaults.
 */
@Serializable
data class InspectionFindingBody(
    val sourceQuestionKey: String = "mobile-primary-finding",
    val location: String? = null,
    val assetOrCircuit: String? = null,
    val defectRisk: String,
    val recommendedAction: String? = null,
    val materials: JsonArray = JsonArray(emptyList()),
    val labourMinutes: Int? = null,
    val trade: String? = null,
    val severity: String = "medium",
    val disposition: String = "remediate",
    val approvalState: String = "proposed",
    val state: String = "open",
    val safeStateAction: String? = null,
)
