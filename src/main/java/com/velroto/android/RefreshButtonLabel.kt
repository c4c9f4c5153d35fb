/*
 * Supplies refresh-button labels: the class labels the job schedule refresh, and the private
 * row-scoped composable labels the project refresh from a busy state.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RefreshButtonLabel(
    private val directoryLoading: Boolean
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(
        scope: RowScope
    ) {
        // The flag is a fixed constructor value, so the text changes only when a new instance is
        // built with the other value.
        Text(if (directoryLoading) "Refreshing Job Schedule..." else "Refresh Job Schedule")
    }
}

/** The project refresh's label (StartRefresh). */
@Composable
private fun RowScope.RefreshButtonLabel(busy: MutableState<Boolean>) {
    Text(if (busy.value) "Refreshing…" else "Refresh project and delivery status")
}
