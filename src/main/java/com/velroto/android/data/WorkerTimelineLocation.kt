/*
 * Serializable location reading whose coordinates and accuracy may be null, while capture time and
 * source are required.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerTimelineLocation(
    val latitude: Double? = null,
    val longitude: Double? = null,
    val accuracyMeters: Double? = null,
    val capturedAt: String,
    val source: String,
)
