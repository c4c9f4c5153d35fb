/*
 * Reply to an assistant task status change; all fields default, so partial bodies parse.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerAssistantTaskStatusResponse(
    val ok: Boolean? = null,
    val task: WorkerAssistantTask? = null,
    val error: String? = null,
    val message: String? = null,
)
