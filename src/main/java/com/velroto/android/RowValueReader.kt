/*
 * Reads a row's text by section and row, returning an empty string when nothing is stored.
 */
package com.velroto.android

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class RowValueReader(
    private val jobCardRowValues: SnapshotStateMap<String, String>,
) : (String, String) -> String {
    override fun invoke(section: String, row: String): String = jobCardRowValues[rowKey(section, row)].orEmpty()
}
