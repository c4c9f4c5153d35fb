/*
 * Callback that writes each new text value straight into the shared job-id state.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class JobIdChanged(
    private val jobId: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        jobId.value = value
    }
}
