/*
 * Stores one table cell's text under the tableCellKey built from section, table, index and column,
 * replacing any earlier value.
 */
package com.velroto.android

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class TableCellWriter(
    private val jobCardRowValues: SnapshotStateMap<String, String>,
) : (String, String, Int, String, String) -> Unit {
    override fun invoke(section: String, table: String, index: Int, column: String, value: String) {
        jobCardRowValues[tableCellKey(section, table, index, column)] = value
    }
}
