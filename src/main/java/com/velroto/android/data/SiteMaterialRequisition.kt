/*
 * Holds one material requisition for a job site as a serializable record: who asked for which
 * items and when. Optional fields carry the supplier order, expected arrival and delivery proof.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Only id, requisitionNo, jobId, siteName, requestedBy, requestedAt and status have no default, so
 * decoding fails when any of them is missing. A missing urgency becomes "normal", and missing
 * lists become empty.
 */
@Serializable
data class SiteMaterialRequisition(
    val id: String,
    val requisitionNo: String,
    val jobId: String,
    val siteName: String,
    val requestedBy: String,
    val requestedAt: String,
    val neededBy: String? = null,
    val urgency: String = "normal",
    val status: String,
    val items: List<SiteMaterialItem> = emptyList(),
    val supplierName: String? = null,
    val orderReference: String? = null,
    val etaDate: String? = null,
    val etaNote: String? = null,
    val deliveryNoteNumber: String? = null,
    val deliveryNotePhotoIds: List<String> = emptyList(),
    val receivedOnSiteAt: String? = null
)
