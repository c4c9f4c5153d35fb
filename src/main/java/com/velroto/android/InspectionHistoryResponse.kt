/*
 * Holds a decoded inspection history payload; when the inspections field is absent, the list
 * decodes as empty.
 */
package com.velroto.android

import kotlinx.serialization.Serializable

@Serializable
internal data class InspectionHistoryResponse(
    val inspections: List<JobInspectionRecordDto> = emptyList()
)
