/*
 * Composable RowScope label that shows the fixed text "Start Inspection" with the theme's default
 * text styling.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val StartInspectionLabel: @Composable RowScope.() -> Unit = {
                            Text("Start Inspection")
                        }
