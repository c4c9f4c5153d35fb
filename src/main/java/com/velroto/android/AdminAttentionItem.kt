/*
 * Renders one lazy-list row holding two side-by-side attention counters, both computed from the
 * snapshot's reviews, with each counter given equal width through weight 1f.
 */
package com.velroto.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AdminAttentionItem(private val snapshot: AndroidAdminSnapshot) {

@Composable
fun LazyItemScope.AdminAttentionItem() {
    Row(
        Modifier
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Counts reviews that have no after photos; for example, afterCount values 0, 2, 0 give a
        // count of 2.
        AdminAttention(
            snapshot.reviews.count { it.afterCount == 0 },
            "Missing after photo",
            AdminRed,
            Modifier.weight(1f))
        // The status must match the string exactly, so "Pending" or any other casing is not
        // counted.
        AdminAttention(
            snapshot.reviews.count { it.reviewStatus == "pending" },
            "Records awaiting review",
            AdminOrange,
            Modifier.weight(1f))
    }
}

}
