/*
 * Renders the submit button's text inside a row, switching to a submitting message while the
 * shared saving flag is true.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SubmitRequisitionButtonLabel(
    private val saving: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(if (saving.value) "Submitting…" else "Submit Requisition")
    }
}
