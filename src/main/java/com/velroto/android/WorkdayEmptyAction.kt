/*
 * Callback that does nothing, usable wherever a () -> Unit action is required.
 */
package com.velroto.android

internal object WorkdayEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
