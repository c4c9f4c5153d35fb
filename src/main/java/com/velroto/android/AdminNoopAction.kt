/*
 * A shared callback that does nothing, for slots that require an action.
 */
package com.velroto.android

internal object AdminNoopAction : () -> Unit {
    override fun invoke() {}
}
