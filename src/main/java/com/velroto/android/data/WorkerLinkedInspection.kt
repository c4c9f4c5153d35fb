/*
 * Carries one worker-linked inspection report and its items as a serializable value with no
 * behaviour of its own.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from input decode to an empty id, null or an empty
 * items list instead of failing.
 */
@Serializable
data class WorkerLinkedInspection(
    val id: String = "",
    val workdayId: String? = null,
    val employeeId: String? = null,
    val date: String? = null,
    val reportTitle: String? = null,
    val inspectionPurpose: String? = null,
    val startDescription: String? = null,
    val reportSummary: String? = null,
    val photoCount: Int? = null,
    val itemCount: Int? = null,
    val items: List<WorkerLinkedInspectionItem> = emptyList(),
)
