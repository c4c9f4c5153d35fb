/*
 * Callable that copies each string it receives into the shared MutableState.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SetClientWitness(
    private val state: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        state.value = value
    }
}
