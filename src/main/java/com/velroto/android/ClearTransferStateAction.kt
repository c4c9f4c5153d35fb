/*
 * Callable that clears the chosen assistant and target leader codes of a pending transfer.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

class ClearTransferStateAction(
    private val assistantTeamBusyCode: MutableState<String?>,
    private val transferAssistantCode: MutableState<String?>,
    private val transferTargetLeaderCode: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // While a busy code is set, both selections stay as they are.
        if (assistantTeamBusyCode.value == null) {
            transferAssistantCode.value = null
            transferTargetLeaderCode.value = ""
        }
    }
}
