/*
 * Serializable checklist item with all-optional fields and derived key and display label.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerJobSubtaskChecklistItem(
    val id: String? = null,
    val key: String? = null,
    val label: String? = null,
    val title: String? = null,
    val required: Boolean? = null
) {
    /**
     * First non-null of id, key, label, title, else "check".
     */
    val responseKey: String
        get() = id ?: key ?: label ?: title ?: "check"

    /**
     * Only key "needs_photo" set yields "Needs photo".
     */
    val displayLabel: String
        get() = label ?: title ?: responseKey.replace('_', ' ').replaceFirstChar { it.uppercase() }
}
