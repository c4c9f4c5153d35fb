/*
 * Assistant task list reply; a missing tasks field decodes as an empty list, the others as null.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerAssistantTasksResponse(
    val ok: Boolean? = null,
    val tasks: List<WorkerAssistantTask> = emptyList(),
    val error: String? = null,
    val message: String? = null,
)
