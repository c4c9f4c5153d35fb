package com.velroto.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Draws one lazy-list item from a loading flag and an error text captured when it is built.
 */
private class AdminHomeLoadStateContent(private val loading: Boolean, private val error: String) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C424@22615L30:AdminWorkspace.kt#jm3cwg")
        // Nothing changed since the last composition: reuse the previous output
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Start and end are both checked against tracing, so they stay paired; the early skip
        // returns before either runs.
        if (isTraceInProgress()) traceEventStart(26877931, changed, -1, "com.velroto.android.AndroidAdminHome.<anonymous>.<anonymous>.<anonymous> (AdminWorkspace.kt:424)")
        AdminLoadState(loading, error, composer, 0)
        if (isTraceInProgress()) traceEventEnd()
    }
}
