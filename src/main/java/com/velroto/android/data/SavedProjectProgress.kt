/*
 * Stores a progress request with its account scope, delivery state, receipt and retry details for
 * serialization.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class SavedProjectProgress(
    val scope: ProjectAccountScope,
    val request: ProjectProgressRequest,
    val state: String = "pending",
    val receipt: ProjectProgressReceipt? = null,
    val retryCount: Int = 0,
    val lastError: String? = null,
    val lastAttemptAt: String? = null
) {
    /**
     * Only the states pending and review_required count, and a new record starts as pending.
     */
    val needsDelivery: Boolean
        get() = state == "pending" || state == "review_required"
}
