/*
 * Callable that assigns each received string to the wrapped MutableState's value.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SetInspector(
    private val state: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        state.value = value
    }
}
