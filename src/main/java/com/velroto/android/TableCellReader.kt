/*
 * Reads one table cell by section, table, row index and column, returning an empty string when no
 * value is stored.
 */
package com.velroto.android

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class TableCellReader(
    private val jobCardRowValues: SnapshotStateMap<String, String>,
) : (String, String, Int, String) -> String {
    override fun invoke(section: String, table: String, index: Int, column: String): String =
        jobCardRowValues[tableCellKey(section, table, index, column)].orEmpty()
}
