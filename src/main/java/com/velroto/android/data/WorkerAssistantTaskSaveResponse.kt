/*
 * Serializable reply holding an ok flag, a task or error text; any absent JSON key decodes as
 * null.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerAssistantTaskSaveResponse(
    val ok: Boolean? = null,
    val task: WorkerAssistantTask? = null,
    val error: String? = null,
    val message: String? = null,
)
