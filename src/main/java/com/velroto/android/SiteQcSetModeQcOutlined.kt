package com.velroto.android

import androidx.compose.runtime.MutableState

/**
 * Same effect as SiteQcSetModeQc: sets the mode to "qc".
 */
internal class SiteQcSetModeQcOutlined(
    private val mode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        mode.value = "qc"
    }
}
