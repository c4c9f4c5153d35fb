package com.velroto.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * PLACEHOLDER (issue 9): the ASSISTANCE tab (attach / fetch, release, transfer, drop off, delegate,
 * join another leader through onContinueAsAssistant). Until then it lists the day's assistants.
 */
@Composable
internal fun WorkdayAssistanceTab(s: WorkdayState, l: WorkdayLaunchers, onContinueAsAssistant: () -> Unit) {
    AppSurface("Assistance", s.workDate) {
        SectionCard("Team") {
            s.engine.record.assistantIds.ifEmpty { listOf("No assistants today.") }.forEach {
                Text(it, color = DDModernSlate, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** PLACEHOLDER (issue 9): the MESSAGES tab. Until then it shows the office messages and reminders. */
@Composable
internal fun WorkdayMessagesTab(s: WorkdayState) {
    AppSurface("Messages", s.workDate) {
        SectionCard("From the office") { EmployeeMessageTexts(s.directory) }
        s.directory.staffReminders.forEach { reminder ->
            SectionCard(reminder.title) { ReminderNotesContent(reminder)(this) }
        }
    }
}
