/*
 * Stores the edited needed-by text verbatim; no date parsing or checking happens here.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class NeededByChange(
    private val neededBy: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        neededBy.value = value
    }
}
