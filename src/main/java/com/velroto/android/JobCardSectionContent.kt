/*
 * Draws the job-card section inside a column: an action button whose handler is built from the
 * shared view state, followed by a muted note about automatic saving.
 */
package com.velroto.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class JobCardSectionContent(
    private val currentViewState: MutableState<WorkdayView>
) {
  @Composable
  fun ColumnScope.Content() {
    // remember keeps a single handler instance across recompositions instead of building a new one
    // on each pass.
    val onClick: () -> Unit = remember { ShowJobCardView(currentViewState) }
    BlueActionButton(text = "Open Job Card", onClick = onClick)
    Text(
      text = "Template fields, checklist rows, signatures, and job-card scans are saved automatically while this job is active.",
      color = DDMuted
    )
  }
}
