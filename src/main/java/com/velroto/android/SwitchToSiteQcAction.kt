/*
 * Returns a handler that switches the shared workday view to SITE_QC_MATERIALS whenever it is
 * invoked.
 */
package com.velroto.android

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.runtime.MutableState

@RequiresApi(Build.VERSION_CODES.O)
internal fun SwitchToSiteQcAction(
    currentViewState: MutableState<WorkdayView>
): () -> Unit {
    return {
        currentViewState.value = WorkdayView.SITE_QC_MATERIALS
    }
}
