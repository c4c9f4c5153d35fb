/*
 * Supplies the start button's row content, whose text follows subtaskBusyState.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class StartJobButtonLabel(
    private val subtaskBusyState: MutableState<Boolean>,
) {
    // Content of the start button inside its row.
    @Composable
    operator fun invoke(buttonScope: RowScope) {
        // Reading subtaskBusyState.value here lets Compose recompose the label whenever the flag
        // changes.
        Text(
            text = if (subtaskBusyState.value) "Starting Subtask..." else "Start Job",
        )
    }
}
