package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.RefreshButtonLabel(busy: MutableState<Boolean>) {
    // Both refresh and save set busy, so a save also shows this label.
    Text(if (busy.value) "Refreshing…" else "Refresh project and delivery status")
}
