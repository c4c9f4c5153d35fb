/*
 * Serializable choice of whether fuel went to a vehicle or other equipment.
 */
package com.velroto.android.domain

import kotlinx.serialization.Serializable

@Serializable
enum class FuelUsageTarget {
    vehicle,
    equipmentOther,
}
