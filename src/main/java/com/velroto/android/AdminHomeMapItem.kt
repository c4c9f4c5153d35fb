/*
 * Renders the admin home map entry, showing the snapshot's team in a padded map 230 dp tall whose
 * callback passes AdminTab.LIVE to selectTab.
 */
package com.velroto.android

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AdminHomeMapItem(
    private val snapshot: AndroidAdminSnapshot,
    private val selectTab: (AdminTab) -> Unit
) {
    @Composable
    fun invoke(item: LazyItemScope) {
                AdminMap(snapshot.team, Modifier.padding(horizontal = 14.dp).height(230.dp)) {
            selectTab(AdminTab.LIVE)
        }
    }
}
