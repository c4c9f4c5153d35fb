/*
 * Flips one assistant code's membership in the delegation selection each time it is invoked.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class ToggleDelegationAssistant(
    private val code: String,
    private val delegationSelectedAssistants: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // Example: with {A}, toggling A gives {} and toggling B gives {A, B}. Either way a new set
        // is assigned to the state.
        delegationSelectedAssistants.value =
            if (code in delegationSelectedAssistants.value) delegationSelectedAssistants.value - code else delegationSelectedAssistants.value + code
    }
}
