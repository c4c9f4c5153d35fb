/*
 * Change callback that writes each new value into the held transfer reason.
 */
package com.velroto.android

private class TransferReasonChanged(
    private val transferReason: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        transferReason.value = value
    }
}
