/*
 * Shows a reminder's notes as bold text inside a column, and shows nothing when the notes are
 * blank.
 */
package com.velroto.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.velroto.android.data.WorkerStaffReminder

internal class ReminderNotesContent(private val reminder: WorkerStaffReminder) : @Composable (ColumnScope) -> Unit {
@Composable
override fun invoke(sectionScope: ColumnScope) {
                // Notes made only of whitespace count as blank and leave the section empty.
                if (reminder.notes.isNotBlank()) Text(reminder.notes, color = DDModernSlate, fontWeight = FontWeight.Bold)
            }
}
