/*
 * Stores the chosen delegation task type string unchanged in the shared delegation form state.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SetDelegationTaskType(
    private val delegationTaskType: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        delegationTaskType.value = value
    }
}
