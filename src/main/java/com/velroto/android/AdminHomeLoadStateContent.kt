/*
 * Composable content for a lazy-list item that ignores its LazyItemScope and renders
 * AdminLoadState with the loading flag and error string fixed at construction.
 */
package com.velroto.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AdminHomeLoadStateContent(private val loading: Boolean, private val error: String) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        AdminLoadState(loading, error)
    }
}
