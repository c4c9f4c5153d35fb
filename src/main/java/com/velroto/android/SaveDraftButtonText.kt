/*
 * Button label that reads savingDelegate during composition, showing "Saving…" while it is true
 * and "Save Draft" otherwise.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class SaveDraftButtonText(private val savingDelegate: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable override fun invoke(scope: RowScope) = Text(if (savingDelegate.value) "Saving…" else "Save Draft")
}
