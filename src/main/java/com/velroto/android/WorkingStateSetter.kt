/*
 * Wraps a Compose boolean state as a callback that overwrites its value.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class WorkingStateSetter(private val working: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { working.value = value }
}
