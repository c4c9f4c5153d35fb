/*
 * Stores the toggle's checked value, which becomes afterPhoto on the draft built when saving.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class AdminCreateJobSetAfter(private val afterState: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        afterState.value = checked
    }
}
