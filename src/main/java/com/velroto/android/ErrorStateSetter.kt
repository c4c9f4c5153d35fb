/*
 * Wraps a Compose string state as a callback that overwrites its value.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class ErrorStateSetter(private val error: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { error.value = value }
}
