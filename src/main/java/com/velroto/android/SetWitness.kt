/*
 * Callable that sets the held MutableState to whatever string it is given.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SetWitness(
    private val state: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        state.value = value
    }
}
