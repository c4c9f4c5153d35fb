/*
 * Callable that switches the shared workday view state to the end-day view.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class OpenEndDayAction(
    private val currentView: MutableState<WorkdayView>
) : () -> Unit {
    override fun invoke() {
            currentView.value = WorkdayView.END_DAY
    }
}
