/*
 * Composable RowScope label that shows the fixed text "Mark Subtask Blocked" with the theme's
 * default styling.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val MarkSubtaskBlockedLabel: @Composable RowScope.() -> Unit = {
                            Text("Mark Subtask Blocked")
                        }
