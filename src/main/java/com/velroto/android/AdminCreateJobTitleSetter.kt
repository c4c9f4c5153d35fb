/*
 * A string callback that copies each received value into the captured Compose state.
 */
package com.velroto.android

private class AdminCreateJobTitleSetter(private val titleDelegate: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        titleDelegate.value = value
    }
}
