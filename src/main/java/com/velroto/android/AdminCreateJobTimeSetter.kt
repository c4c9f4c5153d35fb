/*
 * Overwrites the held Compose string state with each value the callback receives.
 */
package com.velroto.android

private class AdminCreateJobTimeSetter(private val timeDelegate: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        timeDelegate.value = value
    }
}
