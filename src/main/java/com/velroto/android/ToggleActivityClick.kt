/*
 * Click handler that captures everything needed to toggle an activity. On each click it passes a
 * block calling toggleActivity to runBusy, together with the scope, busy flag and message state.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import java.util.LinkedHashMap

internal class ToggleActivityClick(
    private val active: JSONObject?,
    private val kind: String,
    private val activityNames: LinkedHashMap<String, String>,
    private val state: JSONObject?,
    private val day: JSONObject?,
    private val api: SubscriptionApi,
    private val worker: MutableState<JSONObject>,
    private val update: (JSONObject) -> Unit,
    private val selected: MutableState<String?>,
    private val message: MutableState<String>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The active, state and day values are the ones captured when this handler was built, not
        // values read again at click time.
        runBusy(scope, busy, message) {
            toggleActivity(active, kind, activityNames, state, day, api, worker, update, selected, message)
        }
    }
}
