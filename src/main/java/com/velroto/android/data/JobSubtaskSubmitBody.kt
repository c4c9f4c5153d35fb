/*
 * Serializable request body for submitting a finished job subtask, with notes, checklist answers,
 * readings, materials, evidence, end time and a client event id.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Only jobId, technicianNotes, endedAt and clientEventId lack defaults, so they must be supplied
 * when constructing or decoding.
 */
@Serializable
data class JobSubtaskSubmitBody(
    val jobId: String,
    val scheduleId: String? = null,
    val technicianNotes: String,
    val checklistResponses: List<JobSubtaskChecklistBody> = emptyList(),
    val readings: List<String> = emptyList(),
    val materials: List<String> = emptyList(),
    val evidence: List<JobSubtaskEvidenceBody> = emptyList(),
    val endedAt: String,
    val clientEventId: String,
)
