/*
 * Bound at construction to one key, each invocation sets the shared urgency state to that key.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class UrgencySelectOutlined(
    private val key: String,
    private val urgency: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        urgency.value = key
    }
}
