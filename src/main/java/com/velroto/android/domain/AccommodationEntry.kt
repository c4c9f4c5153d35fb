/*
 * Records one accommodation stay with its amount, an optional subsistence amount and receipt photo
 * ids.
 */
package com.velroto.android.domain

import kotlinx.serialization.Serializable

/**
 * capturedAtMillis takes the current clock time whenever it is not supplied.
 */
@Serializable
data class AccommodationEntry(
    val stayDate: String,
    val accommodationName: String,
    val location: String,
    val amount: Double,
    val subsistenceAmount: Double? = null,
    val receiptPhotoIds: List<String> = emptyList(),
    val capturedAtMillis: Long = System.currentTimeMillis(),
)
