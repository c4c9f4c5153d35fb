/*
 * Switches the workday screen to the job card view by setting the shared view state.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class ShowJobCardView(
    private val currentView: MutableState<WorkdayView>,
) : () -> Unit {
    override fun invoke() {
        currentView.value = WorkdayView.JOB_CARD
    }
}
