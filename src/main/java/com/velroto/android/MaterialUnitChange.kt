/*
 * Copies each edited unit string unchanged into the MutableState it was constructed with.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class MaterialUnitChange(
    private val materialUnit: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        materialUnit.value = value
    }
}
