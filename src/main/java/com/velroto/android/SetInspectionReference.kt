/*
 * Callable writing every string it is given into the held MutableState, replacing the previous
 * value.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SetInspectionReference(
    private val state: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        state.value = value
    }
}
