/*
 * Serializable payload with job id, startedAt string and client event id; scheduleId defaults to
 * null.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class JobSubtaskStartBody(
    val jobId: String,
    val scheduleId: String? = null,
    val startedAt: String,
    val clientEventId: String,
)
