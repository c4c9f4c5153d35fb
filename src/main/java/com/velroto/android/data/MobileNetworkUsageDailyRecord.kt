/*
 * Per-day, per-employee byte totals split by transport and by category, stored as JSON. Every
 * counter defaults to zero, so a new day starts from just the date and the employee.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
internal data class MobileNetworkUsageDailyRecord(
    val usageDate: String,
    val employeeCode: String,
    val cellularUploadBytes: Long = 0,
    val cellularDownloadBytes: Long = 0,
    val nonCellularUploadBytes: Long = 0,
    val nonCellularDownloadBytes: Long = 0,
    val mediaBytes: Long = 0,
    val syncBytes: Long = 0,
    val apiBytes: Long = 0,
    val telemetryBytes: Long = 0,
    val sampleCount: Long = 0,
)
