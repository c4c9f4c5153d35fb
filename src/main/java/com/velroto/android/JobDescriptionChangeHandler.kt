/*
 * Writes each edited description string straight into the shared job description state.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class JobDescriptionChangeHandler(
    private val jobDescState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        jobDescState.value = value
    }
}
