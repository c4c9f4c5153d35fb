/*
 * Reads a checklist tick from the shared map, treating a missing or false entry as unticked.
 */
package com.velroto.android

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class ChecklistValueReader(
    private val jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
) : (String, String) -> Boolean {
    override fun invoke(section: String, item: String): Boolean = jobCardChecklistValues[checklistKey(section, item)] == true
}
