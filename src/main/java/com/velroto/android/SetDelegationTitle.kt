/*
 * Stores the typed title text. A blank value lets SelectDelegationJob suggest a title again.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SetDelegationTitle(
    private val delegationTitle: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        delegationTitle.value = value
    }
}
