/*
 * Holds one serializable inspection report segment: job and client identifiers, optional
 * descriptive text, start and end times and locations, and its items, with a computed duration.
 */
package com.velroto.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class InspectionReportSegment(
    val id: String,
    val jobId: String,
    val clientName: String,
    val siteName: String?,
    val reportTitle: String? = null,
    val inspectionPurpose: String? = null,
    val startDescription: String?,
    val reportSummary: String? = null,
    val inspectorName: String? = null,
    val startTime: Long,
    val endTime: Long,
    val startLocation: LatLng,
    val endLocation: LatLng,
    val items: List<InspectionReportItem> = emptyList()
) {
    /**
     * Recomputed on each read, so it is not serialized; e.g. startTime 1000 and endTime 4500 give
     * 3.5, and an endTime before startTime gives a negative value.
     */
    val durationSeconds: Double get() = (endTime - startTime) / 1000.0
}
