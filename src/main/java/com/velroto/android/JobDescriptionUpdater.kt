/*
 * Writes each edited job description into the shared description state, so anything reading it
 * recomposes.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class JobDescriptionUpdater(
    private val jobDescDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(
        newJobDescription: String
    ) {
        jobDescDelegate.value = newJobDescription
    }
}
