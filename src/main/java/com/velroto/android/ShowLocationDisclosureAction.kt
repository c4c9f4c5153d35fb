/*
 * Sets a shared Compose flag to true so the screen shows the location disclosure.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class ShowLocationDisclosureAction(
    private val showLocationDisclosure: MutableState<Boolean>
) : () -> Unit {
        override fun invoke() {
            showLocationDisclosure.value = true
        }
    }
