package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Decoding may omit contractVersion and workDate, which fall back to their defaults; employeeIds
 * and client are required.
 */
@Serializable
data class WorkerTimelineStatusRequest(
    val contractVersion: Int = 1,
    val employeeIds: List<String>,
    val workDate: String? = null,
    val client: WorkerTimelineClient,
)
