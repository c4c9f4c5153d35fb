package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver restricts this label to button content rows.
 */
@Composable
private fun RowScope.FilledButtonLabel(label: String) {
    Text(label)
}
