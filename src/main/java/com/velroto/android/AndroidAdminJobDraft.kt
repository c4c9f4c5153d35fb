/*
 * Carries a job draft with one employee, no id or status, and Boolean flags for recurrence,
 * photos, notes and client approval.
 */
package com.velroto.android

data class AndroidAdminJobDraft(
    val client: String,
    val title: String,
    val description: String,
    val address: String,
    val date: String,
    val time: String,
    val durationMinutes: Int,
    val employee: String,
    val priority: String,
    val recurring: Boolean,
    val beforePhoto: Boolean,
    val afterPhoto: Boolean,
    val jobNotes: Boolean,
    val clientApproval: Boolean
)

// The create-job sheet builds its draft under this name.
typealias CreateJobInput = AndroidAdminJobDraft
