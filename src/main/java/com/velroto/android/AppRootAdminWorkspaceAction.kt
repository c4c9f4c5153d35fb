/*
 * Switches the app to the admin workspace only when management is allowed, saving the choice to
 * preferences before updating the shared state.
 */
package com.velroto.android

import android.content.Context

import androidx.compose.runtime.MutableState

class AppRootAdminWorkspaceAction(
    private val managementAllowed: Boolean,
    private val ctx: Context,
    private val workspace: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (managementAllowed) {
            writePref(ctx, "velroto_workspace", "admin")
            workspace.value = "admin"
        }
    }
}
