/*
 * Callable that switches the shared workday view state to the meeting screen.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class OpenMeetingView(
    private val currentView: MutableState<WorkdayView>
) : () -> Unit {
    override fun invoke() {
        currentView.value = WorkdayView.MEETING
    }
}
