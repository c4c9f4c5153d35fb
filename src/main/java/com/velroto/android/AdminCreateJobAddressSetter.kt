/*
 * Stores every string it is called with into the captured Compose state, so anything reading that
 * state recomposes.
 */
package com.velroto.android

private class AdminCreateJobAddressSetter(private val addressDelegate: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        addressDelegate.value = value
    }
}
