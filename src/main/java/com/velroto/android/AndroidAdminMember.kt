/*
 * Holds one team member's job, client, location and sync details, and picks a marker color from
 * the activity text.
 */
package com.velroto.android

import androidx.compose.ui.graphics.Color

data class AndroidAdminMember(
    val id: String, val name: String, val activity: String,
    val jobId: String, val client: String, val location: String,
    val elapsed: String, val sync: String, val latitude: Double?, val longitude: Double?,
) {
    /**
     * Matching ignores case and stops at the first hit, so "Travel to supplier" gets AdminOrange,
     * not AdminPurple.
     */
    val color: Color get() = when {
        activity.contains("travel", true) -> AdminOrange
        activity.contains("supplier", true) || activity.contains("workshop", true) -> AdminPurple
        activity.contains("offline", true) -> Color.Gray
        else -> AdminGreen
    }
}
