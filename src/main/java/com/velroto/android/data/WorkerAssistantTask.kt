/*
 * Holds one task record for assistants as a plain serializable value, keeping status, priority and
 * timestamps as raw strings with no logic of their own.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding a record that lacks a field fills it in: no status
 * reads as "open" and no taskType as "general".
 */
@Serializable
data class WorkerAssistantTask(
    val id: String = "",
    val assignedToAssistantIds: List<String> = emptyList(),
    val assignedByCode: String? = null,
    val assignedByRole: String = "",
    val teamLeaderId: String? = null,
    val taskType: String = "general",
    val title: String = "",
    val instructions: String = "",
    val description: String = "",
    val jobId: String? = null,
    val clientName: String? = null,
    val siteName: String? = null,
    val status: String = "open",
    val priority: String? = null,
    val dueAt: String? = null,
    val dueDate: String? = null,
    val assignedBy: String? = null,
    val assignedTo: String? = null,
    val startedAt: String? = null,
    val completedAt: String? = null,
    val completionNotes: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)
