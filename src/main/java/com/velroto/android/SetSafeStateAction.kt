/*
 * Text-change callback that stores every new value in the safe-state action holder, replacing
 * whatever it held before.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

private class SetSafeStateAction(private val safeStateActionDelegate: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        safeStateActionDelegate.value = value
    }
}
