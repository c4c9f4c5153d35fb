/*
 * Change callback that stores each received value as the transfer target leader code.
 */
package com.velroto.android

private class TransferTargetLeaderCodeChanged(
    private val transferTargetLeaderCode: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        transferTargetLeaderCode.value = value
    }
}
