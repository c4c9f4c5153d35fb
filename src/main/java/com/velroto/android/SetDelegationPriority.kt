/*
 * Stores the chosen delegation priority string exactly as given, with no checking of its value.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SetDelegationPriority(
    private val delegationPriority: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        delegationPriority.value = value
    }
}
