/*
 * Serializable record of one trip leg with derived distance and duration.
 */
package com.velroto.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class TravelSegment(
    val startTime: Long, // millis
    val endTime: Long, // millis
    val startLocation: LatLng,
    val endLocation: LatLng,
    val startMileage: Double,
    val endMileage: Double,
    val vehicleId: String? = null,
) {
    /**
     * Mileage delta times 1000, floored at zero, e.g. 12.5→13.0 gives 500.0.
     */
    val distanceTraveledMeters: Double get() = maxOf(0.0, (endMileage - startMileage) * 1000)
    /**
     * Divides by 1000.0, keeping fractional seconds.
     */
    val durationSeconds: Double get() = (endTime - startTime) / 1000.0
}
