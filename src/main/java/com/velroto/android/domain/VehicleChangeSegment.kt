/*
 * Serializable record of one vehicle switch: when it happened, the vehicles involved, and an
 * optional reason, position and mileage.
 */
package com.velroto.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class VehicleChangeSegment(
    val changedAt: Long,
    val fromVehicleId: String?,
    val toVehicleId: String,
    val reason: String?,
    val location: LatLng?,
    val mileage: Double?
)
