/*
 * Serializable table spec: label, column names, optional minimum row count.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerJobCardTemplateTable(
    val label: String,
    val columns: List<String> = emptyList(),
    val minRows: Int? = null
)
