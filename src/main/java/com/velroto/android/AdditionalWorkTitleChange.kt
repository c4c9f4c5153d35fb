/*
 * Function object that writes each string it is invoked with into the held title state.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class AdditionalWorkTitleChange(
    private val additionalWorkTitle: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        additionalWorkTitle.value = value
    }
}
