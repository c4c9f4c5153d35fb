/*
 * Callable bound to one template item and key; each call stores the key under the item's id,
 * overwriting any earlier result.
 */
package com.velroto.android

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.SiteQcTemplateItem

internal class SetButtonResult(
    private val results: SnapshotStateMap<String, String>,
    private val item: SiteQcTemplateItem,
    private val key: String,
) : () -> Unit {
    override fun invoke() {
        results[item.id] = key
    }
}
