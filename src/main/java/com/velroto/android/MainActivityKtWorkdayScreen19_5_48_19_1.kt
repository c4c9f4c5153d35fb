package com.velroto.android

import androidx.compose.runtime.MutableState

/**
 * Leaves "start another" mode and shows the job view, the same two writes a successful start
 * makes.
 */
internal class MainActivityKtWorkdayScreen19_5_48_19_1(
    private val jobStartingAnotherState: MutableState<Boolean>,
    private val currentViewState: MutableState<WorkdayView>,
) : Function0<Unit> {
    override fun invoke() {
        jobStartingAnotherState.value = false
        currentViewState.value = WorkdayView.JOB
    }
}
