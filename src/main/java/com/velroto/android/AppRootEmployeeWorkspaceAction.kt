/*
 * Unconditionally persists the employee workspace choice to preferences, then updates the shared
 * Compose state that selects the workspace.
 */
package com.velroto.android

import android.content.Context

import androidx.compose.runtime.MutableState

class AppRootEmployeeWorkspaceAction(
    private val ctx: Context,
    private val workspace: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        writePref(ctx, "velroto_workspace", "employee")
        workspace.value = "employee"
    }
}
