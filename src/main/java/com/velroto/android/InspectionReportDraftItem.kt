/*
 * Holds one editable inspection report item, with estimates, priority and status all kept as free
 * text.
 */
package com.velroto.android

import java.util.UUID

/**
 * Each new instance gets a random UUID id and the current epoch-millisecond time, and copy() keeps
 * both unless they are overridden.
 */
internal data class InspectionReportDraftItem(
    val id: String = UUID.randomUUID().toString(),
    val photoIds: List<String> = emptyList(),
    val area: String = "",
    val title: String = "",
    val description: String = "",
    val requiredAction: String = "",
    val priority: String = "Medium",
    val status: String = "Open",
    val assignedTo: String = "",
    val estimatedMaterials: String = "",
    val estimatedLaborHours: String = "",
    val estimatedCost: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
