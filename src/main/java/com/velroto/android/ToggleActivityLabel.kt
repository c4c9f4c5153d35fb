/*
 * Button text for toggling an activity: "Start" when none is active, otherwise "Stop", followed by
 * the kind's display name from activityNames.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.json.JSONObject
import java.util.LinkedHashMap

@Composable
internal fun RowScope.ToggleActivityLabel(
    active: JSONObject?,
    activityNames: LinkedHashMap<String, String>,
    kind: String,
) {
    Text("${if (active == null) "Start" else "Stop"} ${activityNames[kind]}")
}
