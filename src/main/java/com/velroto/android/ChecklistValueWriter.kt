/*
 * Stores a checklist tick under the same section and item key the reader uses, replacing any
 * earlier value.
 */
package com.velroto.android

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class ChecklistValueWriter(
    private val jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
) : (String, String, Boolean) -> Unit {
    override fun invoke(section: String, item: String, value: Boolean) {
        jobCardChecklistValues[checklistKey(section, item)] = value
    }
}
