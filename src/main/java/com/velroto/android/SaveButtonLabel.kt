/*
 * Shows a bold row label whose text depends on a shared saving flag.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
fun RowScope.SaveButtonLabel(saving: MutableState<Boolean>) {
    // Reading saving.value during composition makes the label recompose with the other text
    // whenever that flag changes.
    Text(
        text = if (saving.value) "Saving…" else "Save & send",
        fontWeight = FontWeight.Black,
    )
}
