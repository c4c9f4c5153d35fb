/*
 * Bundles a job's block report, its reason and whether the current visit can continue, for
 * serialization.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Only scheduleId and reasonCode have defaults; the other fields must be given.
 */
@Serializable
data class JobSubtaskBlockBody(
    val jobId: String,
    val scheduleId: String? = null,
    val reasonCode: String = "field_blocker",
    val reason: String,
    val canCurrentVisitContinue: Boolean,
    val clientEventId: String,
)
