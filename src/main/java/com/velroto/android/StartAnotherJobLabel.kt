/*
 * Composable RowScope label for button content showing the fixed text "Start Another Job", default
 * style.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val StartAnotherJobLabel: @Composable RowScope.() -> Unit = {
                Text("Start Another Job")
            }
