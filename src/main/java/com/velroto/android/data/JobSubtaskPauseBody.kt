/*
 * Serializable payload of job id and client event id, with an optional schedule id that defaults
 * to null.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class JobSubtaskPauseBody(
    val jobId: String,
    val scheduleId: String? = null,
    val clientEventId: String,
)
