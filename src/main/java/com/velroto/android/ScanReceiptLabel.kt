/*
 * Composable RowScope label for button content showing the fixed text "Scan Receipt" in default
 * style.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ScanReceiptLabel: @Composable RowScope.() -> Unit = {
                Text("Scan Receipt")
            }
