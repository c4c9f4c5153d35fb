/*
 * Replaces the inspection item at an index in place, so the list keeps its size. An index outside
 * 0 until size throws IndexOutOfBoundsException.
 */
package com.velroto.android

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class SetInspectionItem(
    private val inspectionItems: SnapshotStateList<InspectionReportDraftItem>,
) : (Int, InspectionReportDraftItem) -> Unit {
    override fun invoke(
        index: Int,
        item: InspectionReportDraftItem,
    ) {
        inspectionItems[index] = item
    }
}
