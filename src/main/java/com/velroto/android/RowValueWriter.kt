/*
 * Stores a row's text under the same rowKey the reader uses, replacing any earlier value.
 */
package com.velroto.android

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class RowValueWriter(
    private val jobCardRowValues: SnapshotStateMap<String, String>,
) : (String, String, String) -> Unit {
    override fun invoke(section: String, row: String, value: String) {
        jobCardRowValues[rowKey(section, row)] = value
    }
}
