/*
 * Gives the same label as SeverityButtonText: only the first character is uppercased and the rest
 * is untouched, so "high" shows "High" and "hIGH" shows "HIGH".
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class SeverityOutlinedButtonText(private val severity: String) : @Composable (RowScope) -> Unit {
    @Composable override fun invoke(scope: RowScope) = Text(severity.replaceFirstChar { it.uppercase() })
}
