package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Delivery receipt for a requisition; the photo list holds local media ids uploaded beforehand.
 */
@Serializable
data class SiteMaterialDeliveryBody(
    val deliveredByNumber: String,
    val deliveredPhotoUrls: List<String>,
    val receivedNotes: String,
)
