/*
 * Setter callback that stores each entered value, unchanged, as the leader code to join.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SetOwnJoinTargetLeaderCode(
    private val ownJoinTargetLeaderCode: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        ownJoinTargetLeaderCode.value = value
    }
}
