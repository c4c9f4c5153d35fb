/*
 * Holds one serializable job record: start and end times in milliseconds, start and end locations,
 * optional mileage, photo id lists and optional job card values, with the duration derived from
 * the two timestamps.
 */
package com.velroto.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class JobSegment(
    val jobId: String,
    val clientName: String,
    val siteName: String?,
    val startDescription: String?,
    val endDescription: String?,
    val startTime: Long, // ms
    val endTime: Long,   // ms
    val startLocation: LatLng,
    val endLocation: LatLng,
    val startMileage: Double?,
    val endMileage: Double?,
    val vehicleId: String? = null,
    val status: JobStatus,
    val photoBeforeIds: List<String> = emptyList(),
    val photoAfterIds: List<String> = emptyList(),
    val jobCardPhotoIds: List<String> = emptyList(),
    val jobCardData: JobCardData? = null,
    val scheduleId: String? = null,
    val subtaskId: String? = null,
    val subtaskRef: String? = null,
    val subtaskTitle: String? = null
) {
    /**
     * Divides the millisecond difference by 1000.0, so start 1000 and end 4500 give 3.5 seconds;
     * the result is negative if endTime precedes startTime.
     */
    val durationSeconds: Double get() = (endTime - startTime) / 1000.0

    /**
     * All three value maps default to empty, so card data serialized without them still decodes.
     */
    @Serializable
    data class JobCardData(
        val templateId: String,
        val templateName: String,
        val fieldValues: Map<String, String> = emptyMap(),
        val checklistValues: Map<String, Boolean> = emptyMap(),
        val rowValues: Map<String, String> = emptyMap()
    )
}
