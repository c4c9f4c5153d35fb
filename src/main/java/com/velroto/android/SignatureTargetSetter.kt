/*
 * Marks the signature to capture by storing its label and key as one pair in Compose state.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SignatureTargetSetter(
    private val signatureTargetState: MutableState<Pair<String, String>?>,
) : (String, String) -> Unit {
    override fun invoke(label: String, key: String) {
        signatureTargetState.value = label to key
    }
}
