/*
 * A no-argument callback that clears the active checklist by setting its shared state to null.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

import com.velroto.android.data.ChecklistTemplate

internal class ClearActiveChecklist(private val activeWorkflowChecklist: MutableState<ChecklistTemplate?>) : () -> Unit {
    override fun invoke() {
        activeWorkflowChecklist.value = null
    }
}
