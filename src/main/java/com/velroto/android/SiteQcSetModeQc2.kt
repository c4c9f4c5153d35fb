package com.velroto.android

import androidx.compose.runtime.MutableState

/**
 * Same effect as SiteQcSetModeQc1: sets the mode to "qc".
 */
internal class SiteQcSetModeQc2(
    private val mode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        mode.value = "qc"
    }
}
