/*
 * Records a start or completion event for one activity kind through recordActivity, then updates
 * the selection and the message. A non-null active object means this call stops that activity; a
 * null one means it starts a new one.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import org.json.JSONObject
import java.util.LinkedHashMap
import java.util.UUID

@Suppress("LongParameterList")
internal suspend fun toggleActivity(
    active: JSONObject?,
    kind: String,
    activityNames: LinkedHashMap<String, String>,
    state: JSONObject?,
    day: JSONObject?,
    api: SubscriptionApi,
    worker: MutableState<JSONObject>,
    update: (JSONObject) -> Unit,
    selected: MutableState<String?>,
    message: MutableState<String>,
) {
    val stopping = active != null
    val eventType = if (stopping) "activity_completed" else "activity_started"
    // optString yields a string even when "id" is missing, so a random UUID is used only when
    // starting. Stopping reuses the active id, so both events share one activityId.
    val activityId = active?.optString("id") ?: UUID.randomUUID().toString()
    recordActivity(
        state,
        day,
        api,
        worker,
        update,
        eventType,
        JSONObject().put("kind", kind).put("activityId", activityId),
    )
    // Runs only after the event has been recorded; starting keeps the current selection.
    if (stopping) selected.value = null
    val name = activityNames[kind]
    message.value = if (stopping) "$name stopped." else "$name started."
}
