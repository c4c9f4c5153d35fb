/*
 * Holds one planned job for a worker as a kotlinx.serialization model, so it can be decoded from
 * and encoded to JSON. Recurrence, operating setup and job card override are kept as untyped
 * JsonElement trees rather than fixed classes.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property except jobId has a default, so jobId is the only field that input must contain;
 * for example, missing status becomes "planned" and missing lists become empty.
 */
@Serializable
data class WorkerPlannedJob(
    val scheduleId: String? = null,
    val jobId: String,
    val externalJobId: String? = null,
    val clientName: String = "",
    val siteName: String = "",
    val siteCode: String? = null,
    val locationText: String = "",
    val description: String = "",
    val contactName: String? = null,
    val contactPhone: String? = null,
    val contactEmail: String? = null,
    val dueDate: String? = null,
    val scheduledDate: String? = null,
    val scheduledTime: String? = null,
    val status: String = "planned",
    val assignedEmployeeCodes: List<String> = emptyList(),
    val recurrenceRule: JsonElement? = null,
    val routeGroup: String? = null,
    val routeOrder: Int? = null,
    val operatingSetup: JsonElement? = null,
    val jobCardTemplateOverride: JsonElement? = null,
    val recordType: String? = null,
    val reportTitle: String? = null,
    val inspectionPurpose: String? = null,
    val linkedInspections: List<WorkerLinkedInspection> = emptyList(),
    val projectContext: WorkerProjectContext? = null,
    val projectContextKnown: Boolean = false,
) {
    /** The schedule id when it is present and not blank, otherwise the job id. */
    val id: String
        get() = scheduleId?.takeIf { it.isNotBlank() } ?: jobId
}
