/*
 * Stores each edited accommodation location text unchanged in its shared state; blank values are
 * rejected only at save.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class AccommodationLocationChanged(
    private val accommodationLocationDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        accommodationLocationDelegate.value = value
    }
}
