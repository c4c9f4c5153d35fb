/*
 * Callable that writes each incoming string into the held MutableState, replacing its value.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SetAtgSupervisor(
    private val state: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        state.value = value
    }
}
