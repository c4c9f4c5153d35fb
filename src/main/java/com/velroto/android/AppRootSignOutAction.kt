/*
 * Signs out by clearing session preferences first, then setting the shared signed-in state to
 * false.
 */
package com.velroto.android

import android.content.Context

import androidx.compose.runtime.MutableState

class AppRootSignOutAction(
    private val ctx: Context,
    private val signedIn: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        clearSessionPrefs(ctx)
        signedIn.value = false
    }
}
