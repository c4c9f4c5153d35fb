/*
 * Holds a validation reply decoded with kotlinx.serialization: a required ok flag plus optional
 * tenant, employee, profile, job and configuration data, or an error message.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Every field except ok defaults to null, so a body holding only ok, or ok with error, still
 * decodes. Missing lists and maps arrive as null rather than empty, so callers must handle null
 * themselves.
 */
@Serializable
data class ValidateResponse(
    val ok: Boolean,
    val tenantId: String? = null,
    val businessName: String? = null,
    val employeeId: String? = null,
    val displayMode: String? = null,
    val employeeProfiles: List<WorkerPersonProfile>? = null,
    val employeeMessages: Map<String, String>? = null,
    val assistantProfiles: List<WorkerPersonProfile>? = null,
    val vehicleProfiles: List<WorkerVehicleProfile>? = null,
    val appConfig: WorkerAppConfig? = null,
    val jobCardConfig: WorkerJobCardConfig? = null,
    val plannedJobs: List<WorkerPlannedJob>? = null,
    val jobSubtasks: List<WorkerJobSubtask>? = null,
    val staffReminders: List<WorkerStaffReminder>? = null,
    val assistantTasks: List<WorkerAssistantTask>? = null,
    val siteQcMaterialsEnabled: Boolean? = null,
    val jobInspectionsEnabled: Boolean? = null,
    val error: String? = null,
)
