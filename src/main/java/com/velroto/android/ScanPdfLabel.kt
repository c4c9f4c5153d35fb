/*
 * Shows the fixed text "Scan PDF" in default style, and can only be called inside a RowScope.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.ScanPdfLabel() {
    Text("Scan PDF")
}
