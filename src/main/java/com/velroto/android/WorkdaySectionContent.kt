/*
 * Workday section of a column: a status line and a full-width button. Both the label and the click
 * behaviour depend on whether a day object is present. The click handler is rebuilt on each
 * recomposition, so it holds that composition's values.
 */
package com.velroto.android

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth
import com.velroto.android.data.LocationProvider
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

@Suppress("LongParameterList")
@Composable
internal fun ColumnScope.WorkdaySectionContent(
    day: JSONObject?,
    active: JSONObject?,
    busy: MutableState<Boolean>,
    location: LocationProvider,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    state: JSONObject?,
    api: SubscriptionApi,
    worker: MutableState<JSONObject>,
    update: (JSONObject) -> Unit,
    selected: MutableState<String?>,
    message: MutableState<String>,
    scope: CoroutineScope,
) {
    // Example: a null day shows "Ready" here and "Start Day" on the button; a non-null day shows
    // "Day in progress" and "End Day".
    Text(if (day == null) "Ready" else "Day in progress")
    // The button is disabled while busy or while an activity is active, so the day cannot be
    // started or ended during a running activity.
    Button(
        onClick = WorkdayActionClick(
            location = location,
            permissionLauncher = permissionLauncher,
            day = day,
            state = state,
            api = api,
            worker = worker,
            update = update,
            selected = selected,
            message = message,
            scope = scope,
            busy = busy,
        ),
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy.value && active == null,
    ) { WorkdayButtonLabel(day) }
}
