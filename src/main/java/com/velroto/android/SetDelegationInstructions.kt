/*
 * Writes each edited instructions text straight into the shared delegation state, with no trimming
 * or checks.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SetDelegationInstructions(
    private val delegationInstructions: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        delegationInstructions.value = value
    }
}
