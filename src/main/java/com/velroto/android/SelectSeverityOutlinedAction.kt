/*
 * Works like SelectSeverityAction: it stores its fixed severity in the shared state, so the last
 * option tapped wins.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

private class SelectSeverityOutlinedAction(
    private val severity: String,
    private val findingSeverityDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        findingSeverityDelegate.value = severity
    }
}
