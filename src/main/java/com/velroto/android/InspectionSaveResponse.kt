/*
 * Serializable wrapper holding exactly one JobInspectionRecordDto in its inspection property.
 */
package com.velroto.android

import kotlinx.serialization.Serializable

@Serializable
data class InspectionSaveResponse(
    val inspection: JobInspectionRecordDto,
)
