/*
 * Serializable start request with a required jobId, plus scheduleId and subtaskId that default to
 * null.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ProjectStartRequest(
    val jobId: String,
    val scheduleId: String? = null,
    val subtaskId: String? = null,
)
