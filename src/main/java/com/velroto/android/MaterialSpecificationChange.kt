/*
 * Replaces the held specification state with each edited string, without validation, so its
 * readers see the new value.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class MaterialSpecificationChange(
    private val materialSpecification: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        materialSpecification.value = value
    }
}
