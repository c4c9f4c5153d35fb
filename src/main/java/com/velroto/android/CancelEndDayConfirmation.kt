/*
 * Dismisses the end-day confirmation, clearing both the dialog flag and any pending switch to the
 * team leader afterwards.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class CancelEndDayConfirmation(
    private val confirmEndDay: MutableState<Boolean>,
    private val switchAfterEnd: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmEndDay.value = false
        switchAfterEnd.value = false
    }
}
