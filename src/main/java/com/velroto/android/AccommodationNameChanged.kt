/*
 * Writes each edited accommodation name into its shared state unchanged; blank names are rejected
 * only at save.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class AccommodationNameChanged(
    private val accommodationNameDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        accommodationNameDelegate.value = value
    }
}
