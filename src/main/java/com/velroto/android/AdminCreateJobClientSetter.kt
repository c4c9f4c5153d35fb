/*
 * Writes each incoming string into the Compose state it was built with, replacing the previous
 * value.
 */
package com.velroto.android

private class AdminCreateJobClientSetter(private val clientDelegate: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        clientDelegate.value = value
    }
}
