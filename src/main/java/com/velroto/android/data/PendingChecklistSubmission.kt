/*
 * Serializable queued checklist submission that keeps its queue time, a retry count starting at
 * zero and an optional last error.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class PendingChecklistSubmission(
    val submissionId: String,
    val request: ChecklistSubmissionRequest,
    val queuedAt: String,
    val retryCount: Int = 0,
    val lastError: String? = null
)
