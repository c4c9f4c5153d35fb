/*
 * Callable that switches the shared workday view state to the job screen.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class OpenJobView(
    private val currentView: MutableState<WorkdayView>
) : () -> Unit {
    override fun invoke() {
        currentView.value = WorkdayView.JOB
    }
}
