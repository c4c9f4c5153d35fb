/*
 * Shows up to six employee messages from the worker directory as bold slate text lines in a
 * column.
 */
package com.velroto.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.velroto.android.data.WorkerDirectory
import kotlin.collections.take

@Composable
internal fun ColumnScope.EmployeeMessageTexts(directory: WorkerDirectory) {
    // Keys are ignored and only the message values are shown. With fewer than six entries all of
    // them appear, and with none nothing is drawn.
    directory.employeeMessages.entries.take(6).forEach { (_, message) ->
        Text(message, color = DDModernSlate, fontWeight = FontWeight.Bold)
    }
}
