/*
 * Shows the team leader part of the assistant screen. While a day is active, it shows the current
 * leader's name as read-only text. Before the day starts, it offers a dropdown whose choice is
 * both stored in state and persisted as a preference.
 */
package com.velroto.android

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class AssistantDayScreenTeamLeader(
    private val teamLeaderEntries: List<Pair<String, String>>,
    private val activeDayId: MutableState<String>,
    private val selectedTeamLeader: MutableState<String>,
    private val ctx: Context,
) {
    @Composable
    fun ColumnScope.Content() {
        if (teamLeaderEntries.isNotEmpty()) {
            if (activeDayId.value.isNotBlank()) {
                // The name is found by matching each entry's second element to the selected value.
                // With [("Ana","TL1")], a selection of "TL1" shows "Ana", "TL9" shows "TL9", and
                // "" shows "Not attached".
                val activeTeamLeaderName = teamLeaderEntries
                    .firstOrNull { it.second == selectedTeamLeader.value }
                    ?.first
                    ?: selectedTeamLeader.value.ifBlank { "Not attached" }
                Text(activeTeamLeaderName, color = DDModernNavy, fontWeight = FontWeight.Black)
                Text(
                    "Your current team leader must release or transfer you before this can change. This prevents two leaders from claiming the same assistant.",
                    color = DDModernSlate,
                    fontWeight = FontWeight.Bold
                )
            } else {
                // A blank-valued "Not assigned yet" option is placed first so the selection can be
                // cleared.
                CodeDropdown(
                    "Team leader today",
                    listOf("Not assigned yet" to "") + teamLeaderEntries,
                    selectedTeamLeader.value
                ) {
                    // The state and the preference are given the same value, so the choice
                    // survives a restart.
                    selectedTeamLeader.value = it
                    writePref(ctx, "velroto_assistant_team_leader", it)
                }
            }
        } else {
            // With no entries, there is no selector, and the day can still be started.
            Text("No team leaders loaded yet. You can still start the day and refresh setup later.")
        }
    }
}
