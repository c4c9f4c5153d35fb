/*
 * Renders the member at a given index of the held list as one horizontally padded row inside a
 * lazy list.
 */
package com.velroto.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AdminMemberItem(private val items: List<AndroidAdminMember>) {

@Composable
fun LazyItemScope.AdminMemberItem(index: Int) {
    // The index must lie within items, or this access throws.
    val member = items[index]
    AdminMemberRow(member, Modifier.padding(horizontal = 14.dp))
}

}
