/*
 * Renders the row action's label, choosing between attach and fetch/rejoin from the worker
 * timeline state.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velroto.android.data.WorkerTimelineState

@Composable
internal fun RowScope.AttachOrFetchLabel(
    timelineState: WorkerTimelineState?,
    workerTimelineSupported: MutableState<Boolean>,
) {
    // A null state, canBeFetched false or an unsupported timeline all give "Attach". Reading the
    // flag's value here recomposes the label when it changes.
    Text(
        if (workerTimelineSupported.value && timelineState?.canBeFetched == true) "Fetch / Rejoin" else "Attach"
    )
}
