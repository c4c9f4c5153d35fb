/*
 * Button text for the workday action: "Start Day" while no day object exists, otherwise "End Day".
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.json.JSONObject

@Composable
internal fun RowScope.WorkdayButtonLabel(day: JSONObject?) {
    Text(if (day == null) "Start Day" else "End Day")
}
