package com.velroto.android

import androidx.compose.runtime.MutableState

/**
 * Same effect as SiteQcSetModeMaterials1: sets the mode to "materials".
 */
internal class SiteQcSetModeMaterials2(
    private val mode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        mode.value = "materials"
    }
}
