/*
 * Callable that, when invoked, switches the shared workday view state to the inspection view.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SelectInspectionView(
    private val currentViewState: MutableState<WorkdayView>,
) : () -> Unit {
    override fun invoke() {
        currentViewState.value = WorkdayView.INSPECTION
    }
}
