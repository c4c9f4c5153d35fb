/*
 * Stores the text entered for one evidence requirement in the shared map under its requirement
 * key; each later edit replaces the earlier entry.
 */
package com.velroto.android

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.WorkerJobSubtaskRequirement

internal class EvidenceValueChanged(
    private val subtaskEvidenceValues: SnapshotStateMap<String, String>,
    private val requirement: WorkerJobSubtaskRequirement
) : Function1<String, Unit> {
  override fun invoke(value: String) {
    subtaskEvidenceValues[requirement.requirementKey] = value
  }
}
