/*
 * Holds one checklist entry, with an id, a label and optional answer settings, as a
 * kotlinx-serializable data class.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Input may omit any property with a default; requirePhoto then becomes false and the others null.
 */
@Serializable
data class ChecklistItem(
    val id: String,
    val label: String,
    val answerType: String? = null,
    val positiveLabel: String? = null,
    val negativeLabel: String? = null,
    val allowNotApplicable: Boolean? = null,
    val notApplicableLabel: String? = null,
    val naLabel: String? = null,
    val requirePhoto: Boolean = false,
)
