/*
 * Click callback fixed to one urgency key; invoking it makes that key the selected urgency state.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class UrgencySelect(
    private val key: String,
    private val urgency: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        urgency.value = key
    }
}
