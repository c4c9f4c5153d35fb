/*
 * Sets one assistant's membership in the delegation selection from a checked flag rather than
 * flipping it.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SetDelegationAssistantSelected(
    private val code: String,
    private val delegationSelectedAssistants: MutableState<Set<String>>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Set plus and minus return a new set, so adding a present code or removing an absent one
        // leaves the contents unchanged.
        delegationSelectedAssistants.value =
            if (enabled) delegationSelectedAssistants.value + code else delegationSelectedAssistants.value - code
    }
}
