/*
 * Function object that stores each string passed to invoke into the held Compose state, replacing
 * the previous value.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class AdditionalWorkDescriptionChange(
    private val additionalWorkDescription: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        additionalWorkDescription.value = value
    }
}
