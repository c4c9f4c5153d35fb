/*
 * Holds one site workflow job together with its QC templates, inspections and material
 * requisitions.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Absent lists decode as empty and enabled as false, but job has no default, so it must be
 * present.
 */
@Serializable
data class SiteWorkflowJobResponse(
    val enabled: Boolean = false,
    val job: SiteWorkflowJob,
    val templates: List<SiteQcTemplate> = emptyList(),
    val inspections: List<SiteQcInspection> = emptyList(),
    val requisitions: List<SiteMaterialRequisition> = emptyList(),
)
