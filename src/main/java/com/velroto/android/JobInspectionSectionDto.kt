package com.velroto.android

import kotlinx.serialization.Serializable

/**
 * One titled group of questions in a job inspection template; only key and title are required.
 */
@Serializable
data class JobInspectionSectionDto(
    val key: String,
    val title: String,
    val description: String? = null,
    val questions: List<JobInspectionQuestionDto> = emptyList(),
)
