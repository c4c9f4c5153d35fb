/*
 * Submit button label read from savingDelegate during composition. It switches to "Submitting…"
 * while the flag is true and back to "Submit for Office Review" once it is false.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class SubmitButtonText(private val savingDelegate: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable override fun invoke(scope: RowScope) = Text(if (savingDelegate.value) "Submitting…" else "Submit for Office Review")
}
