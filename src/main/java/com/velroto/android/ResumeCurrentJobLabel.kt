/*
 * Composable RowScope label that shows the fixed text "Resume Current Job" with the theme's
 * default styling.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ResumeCurrentJobLabel: @Composable RowScope.() -> Unit = {
                        Text("Resume Current Job")
                    }
