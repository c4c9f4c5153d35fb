/*
 * Callable that switches the shared workday view state to the supplier screen.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class OpenSupplierView(
    private val currentView: MutableState<WorkdayView>
) : () -> Unit {
    override fun invoke() {
        currentView.value = WorkdayView.SUPPLIER
    }
}
