/*
 * Turns on the shared start-another-job flag on every call; ResumeJobCallback is what sets its
 * flag back to false.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class StartAnotherJobCallback(
    private val jobStartingAnotherDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke(
    ) {
        jobStartingAnotherDelegate.value = true
    }
}
