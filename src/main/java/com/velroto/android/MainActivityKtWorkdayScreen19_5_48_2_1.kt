package com.velroto.android

import androidx.compose.runtime.MutableState

/**
 * Switches the job form to manual entry and blanks the four fields. "__manual__" is the same
 * marker written after a job starts.
 */
internal class MainActivityKtWorkdayScreen19_5_48_2_1(
    private val selectedJobIdState: MutableState<String>,
    private val jobIdState: MutableState<String>,
    private val jobClientState: MutableState<String>,
    private val jobSiteState: MutableState<String>,
    private val jobDescState: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        selectedJobIdState.value = "__manual__"
        jobIdState.value = ""
        jobClientState.value = ""
        jobSiteState.value = ""
        jobDescState.value = ""
    }
}
