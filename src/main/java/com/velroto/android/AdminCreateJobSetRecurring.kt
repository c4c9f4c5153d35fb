/*
 * Stores the toggle's checked value, which becomes recurring on the draft built when saving.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class AdminCreateJobSetRecurring(private val recurringState: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        recurringState.value = checked
    }
}
