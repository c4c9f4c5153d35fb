/*
 * Stores the toggle's checked value, which becomes beforePhoto on the draft built when saving.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class AdminCreateJobSetBefore(private val beforeState: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        beforeState.value = checked
    }
}
