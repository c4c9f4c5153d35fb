/*
 * Switches the workday screen back to the job view by setting the shared view state to JOB.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class ReturnToJobView(
    private val currentView: MutableState<WorkdayView>,
) : () -> Unit {
    override fun invoke() {
        currentView.value = WorkdayView.JOB
    }
}
