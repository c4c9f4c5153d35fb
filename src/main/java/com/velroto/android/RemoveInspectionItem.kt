/*
 * Removes the inspection item at the given index; an index outside 0 until size makes removeAt
 * throw.
 */
package com.velroto.android

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class RemoveInspectionItem(
    private val inspectionItems: SnapshotStateList<InspectionReportDraftItem>,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        inspectionItems.removeAt(index)
    }
}
