/*
 * Composable RowScope label for button content showing the fixed text "Take Photo" in default
 * style.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val TakePhotoLabel: @Composable RowScope.() -> Unit = {
                Text("Take Photo")
            }
