/*
 * Holds one inspection template as a kotlinx serializable value, with its sections nested as
 * section DTOs.
 */
package com.velroto.android

import kotlinx.serialization.Serializable

/**
 * Description, trade and sections have defaults, so input that omits them still decodes, while
 * every other field is required.
 */
@Serializable
data class JobInspectionTemplateDto(
    val id: String,
    val templateKey: String,
    val version: Int,
    val name: String,
    val description: String = "",
    val templateKind: String,
    val depth: String,
    val capabilityKey: String,
    val trade: String? = null,
    val sections: List<JobInspectionSectionDto> = emptyList()
)
