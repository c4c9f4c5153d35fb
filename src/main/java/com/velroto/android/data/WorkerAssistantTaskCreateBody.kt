/*
 * Serializable payload for creating a task for the listed assistants; only the ID list and title
 * are required.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Fields still at their defaults are left out of encoded JSON unless encodeDefaults is enabled.
 */
@Serializable
data class WorkerAssistantTaskCreateBody(
    val assignedToAssistantIds: List<String>,
    val teamLeaderId: String? = null,
    val jobId: String? = null,
    val taskType: String = "general",
    val title: String,
    val instructions: String? = null,
    val dueAt: String? = null,
    val priority: String = "normal",
)
