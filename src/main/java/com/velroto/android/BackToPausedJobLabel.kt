/*
 * Composable RowScope label that shows the fixed text "Back to Paused Job" with default text
 * styling.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val BackToPausedJobLabel: @Composable RowScope.() -> Unit = {
                        Text("Back to Paused Job")
                    }
