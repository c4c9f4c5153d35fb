/*
 * Sets the shared view state to JOB_PHOTOS; the class is private, so only this file can create it.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

private class ShowJobPhotosView(
    private val currentView: MutableState<WorkdayView>,
) : () -> Unit {
    override fun invoke() {
        currentView.value = WorkdayView.JOB_PHOTOS
    }
}
