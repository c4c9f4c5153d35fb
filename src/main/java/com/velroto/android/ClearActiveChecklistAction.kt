/*
 * Builds a click handler that sets the shared active checklist state to null.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.ChecklistTemplate

internal fun clearActiveChecklistAction(
    activeChecklist: MutableState<ChecklistTemplate?>
): () -> Unit {
    return {
        activeChecklist.value = null
    }
}
