/*
 * Serializable subtask requirement with all-nullable fields, deriving a fallback key and display
 * label.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerJobSubtaskRequirement(
    val key: String? = null,
    val id: String? = null,
    val label: String? = null,
    val title: String? = null,
    val type: String? = null,
    val required: Boolean? = null
) {
    /**
     * First non-null of key, id, label and title, else proof.
     */
    val requirementKey: String
        get() = key ?: id ?: label ?: title ?: "proof"

    /**
     * Key photo_upload with no label or title gives Photo upload.
     */
    val displayLabel: String
        get() = label ?: title ?: requirementKey.replace('_', ' ').replaceFirstChar { it.uppercase() }
}
