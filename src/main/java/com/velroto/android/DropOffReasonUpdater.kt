/*
 * Single-argument callback that writes each given reason into the shared drop-off reason state.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class DropOffReasonUpdater(
    private val dropOffReason: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(reason: String) {
        dropOffReason.value = reason
    }
}
