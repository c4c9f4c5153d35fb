/*
 * Resets the active checklist to the first template in the list, or to null when the list is
 * empty.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

import com.velroto.android.data.ChecklistTemplate

internal class ResetActiveChecklist(
    private val workflowChecklists: MutableState<List<ChecklistTemplate>>,
    private val activeWorkflowChecklist: MutableState<ChecklistTemplate?>,
) : () -> Unit {
    override fun invoke() {
        activeWorkflowChecklist.value = workflowChecklists.value.firstOrNull()
    }
}
