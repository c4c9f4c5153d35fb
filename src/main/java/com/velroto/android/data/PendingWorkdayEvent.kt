/*
 * A serializable record of a workday event that carries a JSON object payload.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * When decoding, fields that have defaults may be missing, but every field without a default must
 * be present.
 */
@Serializable
data class PendingWorkdayEvent(
    val eventId: String,
    val workdayId: String,
    val employeeId: String,
    val assistantIds: List<String> = emptyList(),
    val vehicleId: String? = null,
    val eventType: String,
    val sequence: Int,
    val deviceCreatedAt: String,
    val payload: JsonObject,
    val retryCount: Int = 0,
    val lastError: String? = null
)
