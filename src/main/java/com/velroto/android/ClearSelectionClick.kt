/*
 * Click handler that clears the shared selection by setting it to null.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class ClearSelectionClick(private val selected: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        selected.value = null
    }
}
