package com.velroto.android

import androidx.compose.runtime.Composable

/** The management workspace: dashboard, live team, jobs, review and the week's timesheets. */
@Composable
internal fun AndroidAdminHome(repository: AndroidAdminRepository, onEmployeeWorkspace: () -> Unit, onSignOut: () -> Unit) {
    AppSurface("Management", "") {
        PrimaryActionButton("Employee Workspace", onClick = onEmployeeWorkspace)
        SecondaryActionButton("Log out", onClick = onSignOut)
    }
}
