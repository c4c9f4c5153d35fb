/*
 * Opens the template menu by setting its shared open flag to true.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class OpenTemplateMenu(
    private val templateMenuOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        templateMenuOpen.value = true
    }
}
