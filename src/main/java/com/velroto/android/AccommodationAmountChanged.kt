/*
 * Copies each edited accommodation amount text straight into the shared state, with no parsing or
 * validation.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class AccommodationAmountChanged(
    private val accommodationAmountDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        accommodationAmountDelegate.value = value
    }
}
