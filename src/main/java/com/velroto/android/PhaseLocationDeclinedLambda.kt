/*
 * Handles the declined phase location disclosure: it closes the disclosure and writes a message
 * about enabling location later into the shared error state.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class PhaseLocationDeclinedLambda(
    private val showLocationDisclosure: MutableState<Boolean>,
    private val error: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showLocationDisclosure.value = false
        error.value = "Phase location is off. You can enable it from the workday screen."
    }
}
