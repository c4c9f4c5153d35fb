/*
 * Pairs a WorkerTimelineStatusResponse with a supported flag as one value.
 */
package com.velroto.android.data

data class WorkerTimelineStatusFetch(
    val supported: Boolean,
    val response: WorkerTimelineStatusResponse
)
