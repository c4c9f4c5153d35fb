/*
 * Stores a checklist row's checked value in the shared map under that item's response key, so each
 * row keeps one entry that later taps overwrite.
 */
package com.velroto.android

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.WorkerJobSubtaskChecklistItem

internal class ChecklistValueChanged(
    private val subtaskChecklistValues: SnapshotStateMap<String, Boolean>,
    private val item: WorkerJobSubtaskChecklistItem
) : Function1<Boolean, Unit> {
  override fun invoke(value: Boolean) {
    subtaskChecklistValues[item.responseKey] = value
  }
}
