/*
 * Callback that clears the selected drop-off assistant code, but only while no assistant team busy
 * code is set.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class ClearDropOffAssistantIfNoTeamBusy(
    private val assistantTeamBusyCode: MutableState<String?>,
    private val dropOffAssistantCode: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A non-null busy code leaves the selection untouched.
        if (assistantTeamBusyCode.value == null) {
            dropOffAssistantCode.value = null
        }
    }
}
