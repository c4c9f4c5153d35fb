/*
 * Records one fuel stop as serializable data: arrival and departure times and places, optional
 * mileage and fill amounts, total cost, and what the fuel was for.
 */
package com.velroto.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class FuelSegment(
    val arrivalTime: Long,
    val departureTime: Long,
    val arrivalLocation: LatLng,
    val departureLocation: LatLng,
    val startMileage: Double?,
    val endMileage: Double?,
    val litersFilled: Double?,
    val oilLiters: Double? = null,
    val totalCost: Double,
    val pricePerLiter: Double? = null,
    val fuelStationName: String?,
    val fuelUsageTarget: FuelUsageTarget = FuelUsageTarget.vehicle,
    val fuelUsageLabel: String? = null,
    val vehicleId: String? = null,
    val photoReceiptIds: List<String> = emptyList(),
) {
    /**
     * Converts the millisecond gap to seconds, e.g. arrival 1000 and departure 91000 give 90.0; it
     * is negative if departure precedes arrival.
     */
    val durationSeconds: Double
        get() = (departureTime - arrivalTime) / 1_000.0
}
