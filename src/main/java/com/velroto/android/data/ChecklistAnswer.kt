/*
 * Holds one checklist item's serializable answer: its checked flag, the selected label, and
 * optional answer labels, not-applicable settings and state that default to null.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ChecklistAnswer(
    val itemId: String,
    val label: String,
    val checked: Boolean,
    val selectedLabel: String,
    val positiveLabel: String? = null,
    val negativeLabel: String? = null,
    val allowNotApplicable: Boolean? = null,
    val notApplicableLabel: String? = null,
    val answerState: String? = null,
)
