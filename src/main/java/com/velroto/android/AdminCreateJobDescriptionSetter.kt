/*
 * Stores each string it receives into the captured Compose state, so any composable reading it
 * recomposes.
 */
package com.velroto.android

private class AdminCreateJobDescriptionSetter(private val descriptionDelegate: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        descriptionDelegate.value = value
    }
}
