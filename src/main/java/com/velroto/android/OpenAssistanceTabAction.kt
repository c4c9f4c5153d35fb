/*
 * Callable that switches the shared selected workday tab state to the assistance tab.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class OpenAssistanceTabAction(
    private val selectedWorkdayTab: MutableState<WorkdayTab>
) : () -> Unit {
    override fun invoke() {
            selectedWorkdayTab.value = WorkdayTab.ASSISTANCE
    }
}
