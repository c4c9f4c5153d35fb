/*
 * Carries one site material requisition for a job as a kotlinx-serializable body holding its item
 * list, urgency and notes.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * When decoding, jobId, siteName and items are required, while the other fields fall back to their
 * defaults.
 */
@Serializable
data class SiteMaterialRequisitionBody(
    val jobId: String,
    val siteName: String,
    val scheduleId: String? = null,
    val neededBy: String? = null,
    val urgency: String = "normal",
    val items: List<SiteMaterialItemBody>,
    val siteNotes: String = ""
)
