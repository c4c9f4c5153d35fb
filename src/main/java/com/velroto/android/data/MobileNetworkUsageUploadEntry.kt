/*
 * Holds one upload record of network byte counts, split by network type, direction and traffic
 * category, with a sample count and a date string.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * The generated serializer uses these property names as field keys, so renaming a property changes
 * the encoded form.
 */
@Serializable
internal data class MobileNetworkUsageUploadEntry(
    val usageDate: String,
    val cellularUploadBytes: Long,
    val cellularDownloadBytes: Long,
    val nonCellularUploadBytes: Long,
    val nonCellularDownloadBytes: Long,
    val mediaBytes: Long,
    val syncBytes: Long,
    val apiBytes: Long,
    val telemetryBytes: Long,
    val sampleCount: Long,
)
