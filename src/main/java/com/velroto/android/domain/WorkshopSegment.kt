/*
 * Holds one serializable span between two timed locations, with optional category, job id and
 * description.
 */
package com.velroto.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class WorkshopSegment(
    val start: Long,  // timestamp ms
    val end: Long,    // timestamp ms
    val startLocation: LatLng,
    val endLocation: LatLng,
    val category: String? = null,
    val jobId: String? = null,
    val description: String? = null
) {
    /**
     * Millisecond gap in seconds: start 1000, end 4500 gives 3.5; negative if end precedes start.
     */
    val durationSeconds: Double get() = (end - start) / 1000.0
}
