/*
 * Draws four home-screen counts from the admin snapshot as colored metric tiles, two per row. Each
 * count is recomputed on every composition from the snapshot's team, jobs and reviews lists.
 */
package com.velroto.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AdminHomeMetricsItem(
    private val snapshot: AndroidAdminSnapshot
) {
    @Composable
    fun invoke(item: LazyItemScope) {
                // A member counts as active unless its activity text contains "offline" in any
                // case, so an empty activity counts as active; job and review statuses must match
                // exactly.
                val metrics = listOf(
                Triple("Employees active", snapshot.team.count { !it.activity.contains("offline", ignoreCase = true) }, AdminGreen),
                Triple("Jobs in progress", snapshot.jobs.count { it.status == "in_progress" }, AdminOrange),
                Triple("Completed today", snapshot.jobs.count { it.status == "complete" }, AdminGreen),
                Triple("Records to review", snapshot.reviews.count { it.reviewStatus == "pending" || it.reviewStatus == "rework" }, AdminRed),
            )
        Column(Modifier.padding(horizontal = 14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // chunked(2) turns the four metrics into two rows of two, and weight 1 on each tile
            // splits a row's width equally.
            metrics.chunked(2).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    row.forEach { AdminMetric(it.first, it.second, it.third, Modifier.weight(1f)) }
                }
            }
        }
    }
}
