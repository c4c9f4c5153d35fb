/*
 * Shows the workflow view captured at construction.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SetActiveWorkflowView(
    private val view: WorkdayView?,
    private val currentView: MutableState<WorkdayView>
) : () -> Unit {
    override fun invoke() {
        // view must be non-null by now; a null view makes !! throw NullPointerException.
        currentView.value = view!!
    }
}
