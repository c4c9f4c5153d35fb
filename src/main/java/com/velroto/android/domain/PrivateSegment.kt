/*
 * Serializable, immutable record of one private time span, bounded by two timestamps and two
 * locations.
 */
package com.velroto.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class PrivateSegment(
    val startTime: Long,
    val endTime: Long,
    val startLocation: LatLng,
    val endLocation: LatLng,
    val description: String,
    val category: PrivateTimeCategory,
    val workRelatedTask: String?,
    val notes: String?,
) {
    /**
     * Divides the timestamp difference by 1000, so timestamps count as milliseconds: 1000 to 4500
     * gives 3.5 seconds, and an endTime before startTime gives a negative value.
     */
    val durationSeconds: Double get() = (endTime - startTime) / 1000.0
}
