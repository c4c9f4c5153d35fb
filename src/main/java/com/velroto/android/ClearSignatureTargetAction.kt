/*
 * Callable that clears the pending signature target by nulling its shared Compose state.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class ClearSignatureTargetAction(
    private val signatureTarget: MutableState<Pair<String, String>?>
) : () -> Unit {
    override fun invoke() {
            signatureTarget.value = null
    }
}
