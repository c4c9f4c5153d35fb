/*
 * Opens the end-day confirmation for a plain end, resetting any earlier request to switch to the
 * team leader afterwards.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class OpenEndDayConfirmation(
    private val switchAfterEnd: MutableState<Boolean>,
    private val confirmEndDay: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        switchAfterEnd.value = false
        confirmEndDay.value = true
    }
}
