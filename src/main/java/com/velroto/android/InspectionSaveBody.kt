/*
 * Serializable payload with inspection answers, findings, an optional safe-state action, a submit
 * flag and a client event id.
 */
package com.velroto.android

import kotlinx.serialization.Serializable

@Serializable
internal data class InspectionSaveBody(
    val answers: List<InspectionAnswerBody>,
    val findings: List<InspectionFindingBody>,
    val safeStateAction: String?,
    val submit: Boolean,
    val clientEventId: String,
)
