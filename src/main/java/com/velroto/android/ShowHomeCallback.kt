/*
 * Returns the workday screen to its home view by setting the shared view state to HOME.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class ShowHomeCallback(
    private val currentViewDelegate: MutableState<WorkdayView>
) : () -> Unit {
    override fun invoke(
    ) {
        currentViewDelegate.value = WorkdayView.HOME
    }
}
