package com.velroto.android

import androidx.compose.runtime.MutableIntState

/**
 * The Retry button's click handler: bumps the subscription gate's retry counter.
 */
private class RetryIncrement(private val retry: MutableIntState) : () -> Unit {
    /**
     * Every click produces a new value, so observers of the state see each one.
     */
    override fun invoke() {
        retry.intValue = retry.intValue + 1
    }
}
