/*
 * Switches the workday screen to the checklists tab, opens the first workflow checklist and hides
 * the checklist reminder, all by writing shared Compose state.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.ChecklistTemplate

internal class OpenChecklistsLambda(
    private val selectedWorkdayTab: MutableState<WorkdayTab>,
    private val workflowChecklists: MutableState<List<ChecklistTemplate>>,
    private val activeWorkflowChecklist: MutableState<ChecklistTemplate?>,
    private val showChecklistReminder: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectedWorkdayTab.value = WorkdayTab.CHECKLISTS
        // firstOrNull leaves the active checklist null when the list holds no templates.
        activeWorkflowChecklist.value = workflowChecklists.value.firstOrNull()
        showChecklistReminder.value = false
    }
}
