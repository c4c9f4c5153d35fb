/*
 * Callable bound to one template item; each string it receives replaces that item's comment, keyed
 * by item id.
 */
package com.velroto.android

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.SiteQcTemplateItem

internal class SetCommentResult(
    private val comments: SnapshotStateMap<String, String>,
    private val item: SiteQcTemplateItem,
) : (String) -> Unit {
    override fun invoke(value: String) {
        comments[item.id] = value
    }
}
