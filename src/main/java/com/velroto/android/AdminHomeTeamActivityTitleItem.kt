/*
 * Shows the "Team activity" section title with a "View all" action whose callback passes
 * AdminTab.LIVE to selectTab.
 */
package com.velroto.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AdminHomeTeamActivityTitleItem(
    private val selectTab: (AdminTab) -> Unit
) {
    @Composable
    fun invoke(item: LazyItemScope) {
                AdminSectionTitle("Team activity", "View all") { selectTab(AdminTab.LIVE) }
    }
}
