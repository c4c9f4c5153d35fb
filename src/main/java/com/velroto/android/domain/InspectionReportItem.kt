/*
 * Defines an immutable serializable record in which id, description and createdAt are required,
 * photoIds defaults to an empty list, and every other field defaults to null.
 */
package com.velroto.android.domain

import kotlinx.serialization.Serializable

/**
 * With default Json settings, keys missing from input decode to these defaults, and fields still
 * at their defaults are left out when encoding.
 */
@Serializable
data class InspectionReportItem(
    val id: String,
    val photoIds: List<String> = emptyList(),
    val area: String? = null,
    val title: String? = null,
    val description: String,
    val requiredAction: String? = null,
    val priority: String? = null,
    val status: String? = null,
    val assignedTo: String? = null,
    val estimatedMaterials: String? = null,
    val estimatedLaborHours: Double? = null,
    val estimatedCost: Double? = null,
    val createdAt: Long
)
