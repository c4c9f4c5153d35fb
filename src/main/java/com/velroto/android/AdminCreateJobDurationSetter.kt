/*
 * A no-argument callback that writes the Int fixed at construction into the captured state, so
 * repeated calls always store the same number.
 */
package com.velroto.android

private class AdminCreateJobDurationSetter(private val value: Int, private val durationDelegate: androidx.compose.runtime.MutableState<Int>) : () -> Unit {
    override fun invoke() {
        durationDelegate.value = value
    }
}
