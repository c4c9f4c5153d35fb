/*
 * Holds one titled section of a job card template; every part but the title is optional and
 * decodes as null when missing.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerJobCardTemplateSection(
    val title: String,
    val note: String? = null,
    val fields: List<WorkerJobCardTemplateField>? = null,
    val checklist: List<String>? = null,
    val rows: List<String>? = null,
    val tables: List<WorkerJobCardTemplateTable>? = null
)
