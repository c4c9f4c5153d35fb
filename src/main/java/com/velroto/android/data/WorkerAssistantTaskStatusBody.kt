/*
 * Serializable body with a required status string and optional completionNotes that defaults to
 * null.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerAssistantTaskStatusBody(
    val status: String,
    val completionNotes: String? = null,
)
