/*
 * Switches the workday screen to the job photos view, with no checks.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class ShowJobPhotosAction(
    private val currentViewState: MutableState<WorkdayView>,
) : () -> Unit {
    override fun invoke() {
        currentViewState.value = WorkdayView.JOB_PHOTOS
    }
}
