/*
 * Callback that stores each edited description string into the held MutableState, so any
 * composable reading it recomposes.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class MaterialDescriptionChange(
    private val materialDescription: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        materialDescription.value = value
    }
}
