/*
 * Shows the given label as plain Text inside a button's RowScope content.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.OutlinedButtonLabel(label: String) {
    Text(label)
}
