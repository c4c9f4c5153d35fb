/*
 * Function object that overwrites the held disposition state with each string passed to invoke,
 * replacing earlier text.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class AdditionalWorkDispositionChange(
    private val additionalWorkDisposition: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        additionalWorkDisposition.value = value
    }
}
