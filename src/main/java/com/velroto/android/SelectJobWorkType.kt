/*
 * Callable that sets the shared selected work type to "Job" when invoked.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SelectJobWorkType(
    private val selectedWorkTypeState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedWorkTypeState.value = "Job"
    }
}
