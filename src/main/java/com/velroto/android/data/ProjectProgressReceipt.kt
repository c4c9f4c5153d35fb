/*
 * Holds one serializable receipt for a progress event, keyed by clientEventId.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Only clientEventId and status lack defaults, so decoding fails when either is missing.
 */
@Serializable
data class ProjectProgressReceipt(
    val clientEventId: String,
    val status: String,
    val reason: String? = null,
    val projectId: String = "",
    val milestoneId: String = "",
    val quantityDelta: Double = 0.0,
    val appliedQuantityDelta: Double = 0.0,
    val actualQuantity: Double? = null,
    val createdAt: String? = null,
    val reviewedAt: String? = null,
)
