package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.ChecklistTemplate

/**
 * Builds a handler that makes the first loaded checklist the active one.
 */
internal fun selectFirstChecklistAction(
    checklists: MutableState<List<ChecklistTemplate>>,
    activeChecklist: MutableState<ChecklistTemplate?>
): () -> Unit {
    return {
        // With no checklists, firstOrNull gives null, which clears the selection.
        activeChecklist.value = checklists.value.firstOrNull()
    }
}
