/*
 * Callback object that hides the checklist reminder by setting its shared state to false.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class DismissChecklistReminderLambda(
    private val showChecklistReminder: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showChecklistReminder.value = false
    }
}
