/*
 * Callable that switches the shared workday view state to the workshop screen.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class OpenWorkshopView(
    private val currentView: MutableState<WorkdayView>
) : () -> Unit {
    override fun invoke() {
        currentView.value = WorkdayView.WORKSHOP
    }
}
