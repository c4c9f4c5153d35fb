package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Typed as RowScope content so it can be passed as Button content.
 */
private val BackToWorkflowLabel: @Composable RowScope.() -> Unit = {
                            Text("Back to Workflow")
                        }
