/*
 * Callable that switches the shared workday view state to the travel screen.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class OpenTravelView(
    private val currentView: MutableState<WorkdayView>
) : () -> Unit {
    override fun invoke() {
        currentView.value = WorkdayView.TRAVEL
    }
}
