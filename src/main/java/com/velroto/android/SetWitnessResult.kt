/*
 * Callable bound to one template item; each string it receives becomes that item's witness entry,
 * keyed by item id.
 */
package com.velroto.android

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.SiteQcTemplateItem

internal class SetWitnessResult(
    private val witnesses: SnapshotStateMap<String, String>,
    private val item: SiteQcTemplateItem,
) : (String) -> Unit {
    override fun invoke(value: String) {
        witnesses[item.id] = value
    }
}
