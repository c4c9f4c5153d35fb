package com.velroto.android

import androidx.compose.runtime.MutableState

/**
 * Leaves "start another" mode and shows the job view again, for the "back to paused job"
 * button.
 */
internal class BackToPausedJobAction(
    private val jobStartingAnotherState: MutableState<Boolean>,
    private val currentViewState: MutableState<WorkdayView>,
) : () -> Unit {
    override fun invoke() {
        jobStartingAnotherState.value = false
        currentViewState.value = WorkdayView.JOB
    }
}
