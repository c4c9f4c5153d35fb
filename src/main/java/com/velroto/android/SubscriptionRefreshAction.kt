/*
 * Wraps a worker refresh as a no-argument function, so it can be passed anywhere a () -> Unit
 * handler is expected.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class SubscriptionRefreshAction(
    private val api: SubscriptionApi,
    private val update: (JSONObject) -> Unit,
    private val workerState: MutableState<JSONObject>,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val messageState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // runBusy gets the scope, busy flag and message state, and the block it runs only calls
        // refreshWorker.
        runBusy(scope, busyState, messageState) {
            refreshWorker(api, update, workerState)
        }
    }
}
