/*
 * Draws the photos section inside a column. It shows a button that switches to photo management,
 * then a bold line counting the before and after photo ids. A muted note at the end says photos
 * persist between views.
 */
package com.velroto.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.font.FontWeight

internal class PhotosSectionContent(
    private val jobBeforePhotoIds: SnapshotStateList<String>,
    private val jobAfterPhotoIds: SnapshotStateList<String>,
    private val currentViewState: MutableState<WorkdayView>
) {
  @Composable
  fun ColumnScope.Content() {
    // remember keeps one handler across recompositions; it switches to the photos view when clicked.
    val onClick: () -> Unit = remember { ShowJobPhotosAction(currentViewState) }
    BlueActionButton(text = "Manage Photos", onClick = onClick)
    // Both counts read snapshot-state lists, so adding or removing an id recomposes this line;
    // with no photos it reads 0 for each.
    Text(
      text = "Before photos: ${jobBeforePhotoIds.size} | After photos: ${jobAfterPhotoIds.size}",
      color = DDModernSlate,
      fontWeight = FontWeight.Bold
    )
    Text(text = "Photos stay attached while you move between Job and Photos.", color = DDMuted)
  }
}
