/*
 * Draws the checklist part of an assistant's day screen from shared Compose state: loading and
 * message text, a button when checklists exist, and an inline panel for the active checklist. The
 * MutableState holders are shared with the callbacks, so their writes recompose this section, and
 * activeChecklist alone decides whether the panel shows.
 */
package com.velroto.android

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velroto.android.data.ChecklistTemplate
import com.velroto.android.data.SyncManager
import kotlinx.coroutines.CoroutineScope

internal class AssistantDayChecklistSection(
    private val checklistLoading: MutableState<Boolean>,
    private val checklistMessage: MutableState<String>,
    private val checklists: MutableState<List<ChecklistTemplate>>,
    private val activeChecklist: MutableState<ChecklistTemplate?>,
    private val scope: CoroutineScope,
    private val assistantCode: String,
    private val workDate: String,
    private val ctx: Context,
    private val syncManager: SyncManager,
    private val pendingEvents: MutableState<Int>,
) {
    @Composable
    operator fun invoke(sectionCard: ColumnScope) {
        if (checklistLoading.value) Text("Loading checklists...")
        if (checklistMessage.value.isNotBlank()) Text(checklistMessage.value)
        if (checklists.value.isNotEmpty()) {
            AssistantSecondaryActionButton(
                text = "Open Due Checklist",
                onClick = remember {
                    selectFirstChecklistAction(
                        checklists = checklists,
                        activeChecklist = activeChecklist
                    )
                }
            )
        }
        // Reading the value once gives a stable local for the null check, so the panel and its
        // submit callback get the same template.
        val selected = activeChecklist.value
        if (selected != null) {
            // The submit callback is not remembered, so each recomposition makes a new one bound
            // to the currently selected template and this instance's assistant code and work date.
            ChecklistInlinePanel(
                checklist = selected,
                loading = checklistLoading.value,
                onClose = remember { clearActiveChecklistAction(activeChecklist) },
                onSubmit = ChecklistInlinePanelCallback(
                    scope = scope,
                    checklistLoading = checklistLoading,
                    checklistMessage = checklistMessage,
                    template = selected,
                    assistantCode = assistantCode,
                    workDate = workDate,
                    ctx = ctx,
                    checklists = checklists,
                    activeChecklist = activeChecklist,
                    syncManager = syncManager,
                    pendingEvents = pendingEvents
                )
            )
        }
    }
}
