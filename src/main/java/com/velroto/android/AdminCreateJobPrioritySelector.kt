/*
 * A no-argument callback that writes the string item fixed at construction into the captured
 * Compose state.
 */
package com.velroto.android

private class AdminCreateJobPrioritySelector(private val item: String, private val priorityDelegate: androidx.compose.runtime.MutableState<String>) : () -> Unit {
    override fun invoke() {
        priorityDelegate.value = item
    }
}
