/*
 * Callback that switches the shared current view to the job inspections screen.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class ShowJobInspections(
    private val currentView: MutableState<WorkdayView>,
) : () -> Unit {
    override fun invoke() {
        currentView.value = WorkdayView.JOB_INSPECTIONS
    }
}
