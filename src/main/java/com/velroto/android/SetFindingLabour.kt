/*
 * Text-change callback that copies each new value into the labour state holder, overwriting the
 * previous text.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

private class SetFindingLabour(private val findingLabourDelegate: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        findingLabourDelegate.value = value
    }
}
