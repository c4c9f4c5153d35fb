/*
 * Callable that stores each received string as the new value of the held MutableState.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SetEquipmentReference(
    private val state: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        state.value = value
    }
}
