package com.velroto.android

import androidx.compose.runtime.MutableState

/**
 * Same effect as SiteQcSetModeMaterials: sets the mode to "materials".
 */
internal class SiteQcSetModeMaterialsOutlined(
    private val mode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        mode.value = "materials"
    }
}
