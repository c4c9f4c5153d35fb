/*
 * Click handler that writes its fixed severity string into the shared finding severity state,
 * replacing any earlier choice.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

private class SelectSeverityAction(
    private val severity: String,
    private val findingSeverityDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        findingSeverityDelegate.value = severity
    }
}
