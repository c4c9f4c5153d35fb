package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * directoryLoading is fixed at construction, so the label changes only when a new instance is
 * built.
 */
internal class RefreshButtonLabel(
    private val directoryLoading: Boolean
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(
        scope: RowScope
    ) {
        Text(if (directoryLoading) "Refreshing Job Schedule..." else "Refresh Job Schedule")
    }
}
