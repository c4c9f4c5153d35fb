package com.velroto.android

import androidx.compose.runtime.MutableState

/**
 * Switches the job form to manual entry and blanks the four fields. "__manual__" is the same
 * marker the planned-job dropdown uses for its manual entry option.
 */
internal class ManualJobEntryAction(
    private val selectedJobIdState: MutableState<String>,
    private val jobIdState: MutableState<String>,
    private val jobClientState: MutableState<String>,
    private val jobSiteState: MutableState<String>,
    private val jobDescState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedJobIdState.value = "__manual__"
        jobIdState.value = ""
        jobClientState.value = ""
        jobSiteState.value = ""
        jobDescState.value = ""
    }
}
