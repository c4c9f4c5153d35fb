/*
 * Button label that reads the saving flag, so it recomposes and switches text whenever that flag
 * changes.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.SubmitButtonLabel(saving: MutableState<Boolean>) {
    // True shows the in-progress text and false shows the idle submit text.
    Text(if (saving.value) "Submitting…" else "Submit QC Inspection")
}
