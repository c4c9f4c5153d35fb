/*
 * Renders one delegated task as a tinted card. It shows the title with a status pill, the optional
 * instructions, a job, client and site line, and who assigned the task. Below that is at most one
 * action button, chosen by status. The card does no work itself: it only calls onStart or
 * onComplete, and disables the button while updating is true.
 */
package com.velroto.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velroto.android.data.WorkerAssistantTask

/** One delegated task: what to do and where, its status, and the next step it allows. */
@Composable
internal fun AssistantTaskCard(task: WorkerAssistantTask, updating: Boolean, onStart: () -> Unit, onComplete: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(DDModernBlue.copy(alpha = 0.06f), RoundedCornerShape(12.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // A blank title shows as "Task". weight(1f) gives the title the row's free width, so
            // the pill stays at the end.
            Text(task.title.ifBlank { "Task" }, color = DDModernNavy, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
            PillText(
                task.status.replace('_', ' ').replaceFirstChar { it.uppercase() },
                when (task.status) { "completed" -> DDGreen; "in_progress" -> DDModernBlue; else -> DDModernOrange },
            )
        }
        // Instructions win; the description shows only when the instructions are blank, and
        // nothing shows when both are blank.
        task.instructions.ifBlank { task.description }.takeIf { it.isNotBlank() }?.let { Text(it, color = DDModernSlate) }
        // Null and blank parts are dropped, so job J1 with no client and site S gives "J1 · S".
        // The line is omitted when nothing remains.
        listOfNotNull(task.jobId, task.clientName, task.siteName).filter { it.isNotBlank() }.takeIf { it.isNotEmpty() }
            ?.let { Text(it.joinToString(" · "), color = DDModernSlate, fontWeight = FontWeight.Bold) }
        task.assignedBy?.takeIf { it.isNotBlank() }?.let { Text("From $it", color = DDMuted) }
        // Open tasks are started first; a started one can be completed. Completed or cancelled
        // tasks offer nothing.
        when (task.status) {
            "open" -> AssistantPrimaryActionButton(text = "Start Task", enabled = !updating, onClick = onStart)
            "in_progress" -> AssistantPrimaryActionButton(text = "Complete Task", enabled = !updating, onClick = onComplete)
        }
    }
}
