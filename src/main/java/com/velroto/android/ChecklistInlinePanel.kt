/*
 * Renders one checklist as rows of answer buttons and collects the choices in a snapshot map keyed
 * by item id. Each item's chosen label is drawn filled and the others outlined. The labels come
 * from checklistAnswerLabels, which resolves blank labels the same way the submit handlers do, so
 * a chosen label compares equal to their positive, negative or N/A label.
 */
package com.velroto.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velroto.android.data.ChecklistItem
import com.velroto.android.data.ChecklistTemplate

/**
 * One due checklist inside its section card. onSubmit gets item id to the chosen label, the labels
 * the submit handlers compare against; it is offered once every item has an answer.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ChecklistInlinePanel(
    checklist: ChecklistTemplate,
    loading: Boolean,
    onClose: () -> Unit,
    onSubmit: (Map<String, String>) -> Unit,
) {
    // Keyed on checklist.id, so opening another checklist starts with no answers, while the same
    // checklist keeps its choices across recompositions.
    val answers = remember(checklist.id) { mutableStateMapOf<String, String>() }
    Text(checklist.name, color = DDModernNavy, fontWeight = FontWeight.Black)
    if (checklist.description.isNotBlank()) Text(checklist.description, color = DDModernSlate)
    checklist.items.forEach { item ->
        Text(item.label, color = DDModernNavy, fontWeight = FontWeight.Bold)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            checklistAnswerLabels(item).forEach { label ->
                if (answers[item.id] == label) {
                    Button(
                        onClick = { answers[item.id] = label },
                        colors = ButtonDefaults.buttonColors(containerColor = DDModernBlue, contentColor = Color.White),
                    ) { Text(label) }
                } else {
                    OutlinedButton(onClick = { answers[item.id] = label }) { Text(label, color = DDModernNavy) }
                }
            }
        }
    }
    PrimaryActionButton(
        text = if (loading) "Submitting..." else "Submit Checklist",
        enabled = !loading && checklist.items.all { it.id in answers },
    ) { onSubmit(answers.toMap()) }
    SecondaryActionButton("Close", onClick = onClose)
}

// Blank labels fall back by answer type, as both submit handlers resolve them; N/A only where the
// item allows it.
private fun checklistAnswerLabels(item: ChecklistItem): List<String> {
    // Trimmed and lowercased, so " Pass_Fail " still selects Pass and Fail.
    val type = item.answerType?.trim()?.lowercase()
    val positive = item.positiveLabel?.trim().orEmpty().ifEmpty {
        when (type) { "good_bad" -> "Good"; "pass_fail" -> "Pass"; else -> "Yes" }
    }
    val negative = item.negativeLabel?.trim().orEmpty().ifEmpty {
        when (type) { "good_bad" -> "Bad"; "pass_fail" -> "Fail"; else -> "No" }
    }
    // Resolution order is notApplicableLabel, then naLabel, then "N/A". An allowNotApplicable of
    // null counts as not allowed and leaves only two buttons.
    val notApplicable = item.notApplicableLabel?.trim().orEmpty().ifEmpty { item.naLabel?.trim().orEmpty() }.ifEmpty { "N/A" }
    return listOf(positive, negative) + listOfNotNull(notApplicable.takeIf { item.allowNotApplicable == true })
}
