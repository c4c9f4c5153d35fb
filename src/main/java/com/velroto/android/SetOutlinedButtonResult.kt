/*
 * Callable bound to a template item and key; invoking it records the key under the item's id,
 * replacing any prior result.
 */
package com.velroto.android

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.SiteQcTemplateItem

internal class SetOutlinedButtonResult(
    private val results: SnapshotStateMap<String, String>,
    private val item: SiteQcTemplateItem,
    private val key: String,
) : () -> Unit {
    override fun invoke() {
        results[item.id] = key
    }
}
