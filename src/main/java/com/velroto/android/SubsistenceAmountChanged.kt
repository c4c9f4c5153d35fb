/*
 * Copies each edited subsistence amount text into shared state; parsing and the enabled check
 * happen at save.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SubsistenceAmountChanged(
    private val subsistenceAmountDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        subsistenceAmountDelegate.value = value
    }
}
