/*
 * A string callback that overwrites the held Compose state with each value passed to it.
 */
package com.velroto.android

private class AdminCreateJobDateSetter(private val dateDelegate: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        dateDelegate.value = value
    }
}
