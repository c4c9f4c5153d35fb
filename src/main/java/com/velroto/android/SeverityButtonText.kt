/*
 * Renders a severity as a label with only its first character uppercased, so "critical" becomes
 * "Critical" and an empty string stays empty.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class SeverityButtonText(private val severity: String) : @Composable (RowScope) -> Unit {
    @Composable override fun invoke(scope: RowScope) = Text(severity.replaceFirstChar { it.uppercase() })
}
