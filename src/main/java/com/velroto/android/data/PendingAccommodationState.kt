/*
 * Serializable pairing of an employee ID with a stay date, both kept as plain strings.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class PendingAccommodationState(
    val employeeId: String,
    val stayDate: String,
)
