/*
 * Holds a serializable job card template; every property has a default, so an empty object still
 * decodes.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerJobCardTemplateDefinition(
    val id: String = "classic-trade",
    val name: String = "Classic Trade Job Card",
    val description: String? = null,
    val sections: List<WorkerJobCardTemplateSection> = emptyList()
)
