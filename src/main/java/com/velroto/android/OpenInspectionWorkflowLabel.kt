/*
 * Composable RowScope label for button content that shows the fixed text "Open Inspection
 * Workflow" in default style.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val OpenInspectionWorkflowLabel: @Composable RowScope.() -> Unit = {
                            Text("Open Inspection Workflow")
                        }
