/*
 * Shows a running inspection's start time inside a column, with a button that switches the shared
 * view state to the inspection screen.
 */
package com.velroto.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import java.time.Instant

@Composable
internal fun ColumnScope.InspectionSectionContent(
    inspectionStartedAt: MutableState<Long>,
    currentView: MutableState<WorkdayView>,
) {
    // The epoch-millisecond start is printed as an ISO-8601 UTC instant, e.g. 0 renders as
    // 1970-01-01T00:00:00Z.
    Text("Started: ${Instant.ofEpochMilli(inspectionStartedAt.value)}", color = DDModernSlate, fontWeight = FontWeight.Bold)
    Text("Open the inspection workflow to add report items, photos, descriptions and required actions.", color = DDMuted)
    Button(onClick = { currentView.value = WorkdayView.INSPECTION }, modifier = Modifier.fillMaxWidth()) {
        Text("Inspection")
    }
}
