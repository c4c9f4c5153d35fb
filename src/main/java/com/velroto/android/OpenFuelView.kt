/*
 * Callable that switches the shared workday view state to the fuel screen.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class OpenFuelView(
    private val currentView: MutableState<WorkdayView>
) : () -> Unit {
    override fun invoke() {
        currentView.value = WorkdayView.FUEL
    }
}
