package com.velroto.android.data

import kotlinx.serialization.Serializable

/** Snapshot of employees, assistants, employee messages, vehicle profiles and related settings. */
@Serializable
data class WorkerDirectory(
    val displayMode: String = "id",
    val employeeProfiles: List<WorkerPersonProfile> = emptyList(),
    val employeeMessages: Map<String, String> = emptyMap(),
    val assistantProfiles: List<WorkerPersonProfile> = emptyList(),
    val vehicleProfiles: List<WorkerVehicleProfile> = emptyList(),
    val appConfig: WorkerAppConfig = WorkerAppConfig(),
    val jobCardConfig: WorkerJobCardConfig = WorkerJobCardConfig(),
    val plannedJobs: List<WorkerPlannedJob> = emptyList(),
    val jobSubtasks: List<WorkerJobSubtask> = emptyList(),
    val staffReminders: List<WorkerStaffReminder> = emptyList(),
    val assistantTasks: List<WorkerAssistantTask> = emptyList(),
    val siteQcMaterialsEnabled: Boolean = false,
    val jobInspectionsEnabled: Boolean = false,
)
