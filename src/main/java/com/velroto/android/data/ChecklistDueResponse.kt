/*
 * Models checklist templates due on a work date.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Decoding requires workDate; other fields default when absent.
 */
@Serializable
data class ChecklistDueResponse(
    val workDate: String,
    val employeeId: String? = null,
    val templates: List<ChecklistTemplate> = emptyList()
)
