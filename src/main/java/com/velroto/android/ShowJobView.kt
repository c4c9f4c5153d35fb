/*
 * Sets the shared view state to JOB, the same write ReturnToJobView makes.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class ShowJobView(
    private val currentView: MutableState<WorkdayView>,
) : () -> Unit {
    override fun invoke() {
        currentView.value = WorkdayView.JOB
    }
}
