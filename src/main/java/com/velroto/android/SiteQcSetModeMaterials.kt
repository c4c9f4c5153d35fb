/*
 * Sets the shared mode state to "materials" each time it is invoked.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SiteQcSetModeMaterials(
    private val mode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        mode.value = "materials"
    }
}
