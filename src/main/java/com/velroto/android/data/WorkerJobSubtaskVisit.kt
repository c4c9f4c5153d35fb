package com.velroto.android.data

import kotlinx.serialization.Serializable

/** One row of a subtask's schedule. */
@Serializable
data class WorkerJobSubtaskVisit(
    val scheduleId: String,
    val scheduledDate: String? = null,
    val scheduledTime: String? = null,
    val status: String? = null,
    val visitType: String? = null,
)
