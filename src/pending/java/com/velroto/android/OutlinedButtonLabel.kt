package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Same shape as the filled label, kept separate for outlined buttons.
 */
@Composable
private fun RowScope.OutlinedButtonLabel(label: String) {
    Text(label)
}
