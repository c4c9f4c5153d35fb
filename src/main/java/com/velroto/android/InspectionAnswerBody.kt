/*
 * Holds one inspection answer as a serializable record: keys locating the question, an answer type
 * and result, optional typed value fields, and attached evidence entries.
 */
package com.velroto.android

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only the first four strings are required when decoding; any absent field takes its default: null
 * for values, an empty evidence list, and "normal" criticality.
 */
@Serializable
internal data class InspectionAnswerBody(
    val sectionKey: String,
    val questionKey: String,
    val answerType: String,
    val result: String,
    val valueText: String? = null,
    val valueNumber: Double? = null,
    val valueBoolean: Boolean? = null,
    val valueDate: String? = null,
    val valueJson: JsonElement? = null,
    val unit: String? = null,
    val naReason: String? = null,
    val notes: String? = null,
    val evidenceRefs: List<InspectionEvidenceBody> = emptyList(),
    val criticality: String = "normal"
)
