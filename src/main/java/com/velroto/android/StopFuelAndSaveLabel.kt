/*
 * Composable RowScope label that shows the fixed text "Stop Fuel & Save" with default text
 * styling.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val StopFuelAndSaveLabel: @Composable RowScope.() -> Unit = {
                        Text("Stop Fuel & Save")
                    }
