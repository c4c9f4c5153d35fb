/*
 * Callback that copies each edited text value into the shared job-site state.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class JobSiteChanged(
    private val jobSite: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        jobSite.value = value
    }
}
