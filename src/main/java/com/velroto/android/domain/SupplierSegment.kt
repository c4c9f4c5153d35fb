package com.velroto.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class SupplierSegment(
    val arrivalTime: Long,
    val departureTime: Long,
    val arrivalLocation: LatLng,
    val departureLocation: LatLng,
    val supplierName: String,
    val amountSpent: Double?,
    val whatPurchased: String?,
    val jobId: String?,
    val startMileage: Double?,
    val endMileage: Double?,
    val vehicleId: String? = null,
    val photoReceiptIds: List<String> = emptyList()
) {
    val durationSeconds: Double
        // Times are milliseconds: 90000 ms gives 90.0 seconds. Negative when departureTime
        // precedes arrivalTime; nothing here clamps it.
        get() = (departureTime - arrivalTime) / 1000.0
}
