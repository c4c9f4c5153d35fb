package com.velroto.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState

import com.velroto.android.data.WorkerTimelineDestinationType

// Unknown values fall back to the workshop; the label is reset to the chosen destination's default.
internal fun ColumnScope.dropOffDestinationChangeHandler(
    dropOffDestinationState: MutableState<WorkerTimelineDestinationType>,
    dropOffDestinationLabelState: MutableState<String>
): (String) -> Unit = { value ->
    dropOffDestinationState.value = runCatching { WorkerTimelineDestinationType.valueOf(value) }
        .getOrDefault(WorkerTimelineDestinationType.WORKSHOP)
    dropOffDestinationLabelState.value = defaultTimelineDestinationLabel(dropOffDestinationState.value)
}
