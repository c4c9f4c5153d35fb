/*
 * Builds the stop button's content, showing a saving message while the Subtask busy flag is true.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal fun stopJobButtonLabel(
    subtaskBusyState: MutableState<Boolean>,
): @Composable RowScope.() -> Unit = {
    Text(if (subtaskBusyState.value) "Saving Subtask..." else "Stop Job & Save")
}
