/*
 * Shows the fixed word "Open" in the heaviest font weight, and can only be called inside a
 * RowScope.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
fun RowScope.OpenLabel() {
    Text("Open", fontWeight = FontWeight.Black)
}
