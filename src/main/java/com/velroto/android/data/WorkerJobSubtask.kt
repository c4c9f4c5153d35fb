/*
 * Holds one subtask of a worker's job as a kotlinx.serialization model, together with its job,
 * site, visit and project details. Two computed properties turn the stored fields into a display
 * label and a start check.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Only id and jobId have no default, so decoding fails without them and other missing fields take
 * the defaults shown. The two getters have no backing field, so they are not serialized.
 */
@Serializable
data class WorkerJobSubtask(
    val id: String,
    val jobId: String,
    val refCode: String = "",
    val sequence: Int = 0,
    val title: String = "",
    val description: String = "",
    val required: Boolean = true,
    val customerVisible: Boolean = true,
    val priority: String = "normal",
    val status: String = "to_do",
    val scopeState: String = "included",
    val assignedEmployeeCodes: List<String> = emptyList(),
    val dueDate: String? = null,
    val estimatedMinutes: Int? = null,
    val actualMinutes: Int? = null,
    val evidenceRequirements: List<WorkerJobSubtaskRequirement> = emptyList(),
    val checklistDefinition: List<WorkerJobSubtaskChecklistItem> = emptyList(),
    val blockedReasonCode: String? = null,
    val blockedReason: String? = null,
    val canCurrentVisitContinue: Boolean? = null,
    val reviewRequired: Boolean = false,
    val dependencyIds: List<String> = emptyList(),
    val scheduleIds: List<String> = emptyList(),
    val clientName: String = "",
    val siteName: String = "",
    val locationText: String = "",
    val jobDescription: String = "",
    val jobStatus: String = "planned",
    val visits: List<WorkerJobSubtaskVisit> = emptyList(),
    val projectContext: WorkerProjectContext? = null,
    val projectContextKnown: Boolean = false,
) {
    /**
     * Keeps only non-blank parts, so refCode "A1" with title "" gives "A1", and two blank parts
     * give "".
     */
    val displayTitle: String
        get() = listOf(refCode, title).filter { it.isNotBlank() }.joinToString(" · ")

    /**
     * Status must be "to_do" or "in_progress", so "to_do" with scopeState "approval_required"
     * still gives false.
     */
    val isStartable: Boolean
        get() = status in listOf("to_do", "in_progress") && scopeState != "approval_required"
}
