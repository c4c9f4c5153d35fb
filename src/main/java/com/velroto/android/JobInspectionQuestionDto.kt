/*
 * Holds one inspection question as a serializable data class whose optional fields fall back to
 * their defaults when absent.
 */
package com.velroto.android

import kotlinx.serialization.Serializable

/**
 * Decoding fails when key, label or type is missing, since only those have no default.
 */
@Serializable
data class JobInspectionQuestionDto(
    val key: String,
    val label: String,
    val helpText: String? = null,
    val type: String,
    val required: Boolean = true,
    val resultRequired: Boolean = false,
    val unit: String? = null,
    val unitOptions: List<String> = emptyList(),
    val choices: List<String> = emptyList(),
    val criticality: String = "normal",
)
