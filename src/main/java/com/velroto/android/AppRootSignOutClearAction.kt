/*
 * Signs out after first clearing the stored active workday, then session preferences, and finally
 * setting the shared signed-in state to false.
 */
package com.velroto.android

import android.content.Context

import androidx.compose.runtime.MutableState

import com.velroto.android.data.ActiveWorkdayStore

class AppRootSignOutClearAction(
    private val ctx: Context,
    private val signedIn: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        ActiveWorkdayStore(ctx).clear()
        clearSessionPrefs(ctx)
        signedIn.value = false
    }
}
