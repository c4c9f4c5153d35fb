/*
 * Renders the given title as plain text inside a row, for use as button content.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.KindButtonLabel(title: String) {
    Text(title)
}
