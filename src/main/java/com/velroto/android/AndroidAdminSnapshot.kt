package com.velroto.android

// ── Models ────────────────────────────────────────────────────

data class AndroidAdminSnapshot(
    val jobs: List<AndroidAdminJob> = emptyList(),
    val reviews: List<AndroidAdminJob> = emptyList(),
    val team: List<AndroidAdminMember> = emptyList(),
    val timesheets: List<AndroidAdminTimesheet> = emptyList(),
)
