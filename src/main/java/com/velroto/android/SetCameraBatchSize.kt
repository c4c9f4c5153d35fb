/*
 * Stores the batch size text exactly as typed; the camera starters parse it later and fall back to
 * three.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SetCameraBatchSize(
    private val cameraBatchSize: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        cameraBatchSize.value = value
    }
}
