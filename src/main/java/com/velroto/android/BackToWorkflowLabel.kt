package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * It takes no parameters, so the text is fixed.
 */
@Composable
fun RowScope.BackToWorkflowLabel() {
    Text("Back to Workflow")
}
