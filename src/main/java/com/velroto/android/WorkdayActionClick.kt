/*
 * Click handler for the start and end day button. The boundary work itself is done by
 * workdayBoundary, which receives every captured value except the permission launcher.
 */
package com.velroto.android

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.velroto.android.data.LocationProvider
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// Starts or ends the day once location access is granted, otherwise asks for it first.
internal class WorkdayActionClick(
    private val location: LocationProvider,
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val day: JSONObject?,
    private val state: JSONObject?,
    private val api: SubscriptionApi,
    private val worker: MutableState<JSONObject>,
    private val update: (JSONObject) -> Unit,
    private val selected: MutableState<String?>,
    private val message: MutableState<String>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Permission is checked anew on every click. Without it, this click only launches a
        // request for fine and coarse location together and does not call workdayBoundary.
        if (location.hasPermission()) {
            workdayBoundary(location, day, state, api, worker, update, selected, message, scope, busy)
        } else permissionLauncher.launch(
            arrayOf(
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
            ),
        )
    }
}
