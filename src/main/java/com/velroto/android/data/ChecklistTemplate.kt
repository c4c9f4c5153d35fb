/*
 * Holds one checklist template as an immutable record that kotlinx.serialization can encode and
 * decode.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Given only id and name, a template is active, required on start, needs no photo, and has no
 * schedule or items.
 */
@Serializable
data class ChecklistTemplate(
    val id: String,
    val name: String,
    val description: String = "",
    val active: Boolean = true,
    val requireOnStart: Boolean = true,
    val requirePhoto: Boolean = false,
    val schedule: ChecklistSchedule? = null,
    val items: List<ChecklistItem> = emptyList(),
)
