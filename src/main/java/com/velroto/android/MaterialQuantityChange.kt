/*
 * Writes each edited quantity text as-is into the held state; no numeric parsing happens here.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class MaterialQuantityChange(
    private val materialQuantity: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        materialQuantity.value = value
    }
}
