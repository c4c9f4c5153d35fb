/*
 * Renders a button label as plain Text within a RowScope content slot.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.FilledButtonLabel(label: String) {
    Text(label)
}
