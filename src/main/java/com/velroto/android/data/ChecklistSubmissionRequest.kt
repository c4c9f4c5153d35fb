/*
 * Serializable checklist submission carrying template, employee, work date, vehicle, answers and
 * optional photo IDs.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing photoIds field becomes an empty list.
 */
@Serializable
data class ChecklistSubmissionRequest(
    val templateId: String,
    val employeeId: String,
    val workDate: String,
    val vehicleId: String,
    val answers: List<ChecklistAnswer>,
    val photoIds: List<String> = emptyList(),
)
