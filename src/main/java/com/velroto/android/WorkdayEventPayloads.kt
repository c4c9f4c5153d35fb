package com.velroto.android

import com.velroto.android.domain.LatLng
import java.time.Instant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

// Extra payload of a queued day-boundary event: who (role), when and where, beside the record
// snapshot SyncManager adds.
internal fun workdayStartPayload(
    role: String,
    timestamp: Long,
    latLng: LatLng?,
    vehicleId: String? = null,
    extra: Map<String, String> = emptyMap(),
): JsonObject = dayBoundaryPayload(role, "startedAt", timestamp, latLng, extra + listOfNotNull(vehicleId?.let { "vehicleId" to it }))

internal fun workdayEndPayload(
    role: String,
    timestamp: Long,
    latLng: LatLng?,
    extra: Map<String, String> = emptyMap(),
): JsonObject = dayBoundaryPayload(role, "endedAt", timestamp, latLng, extra)

private fun dayBoundaryPayload(role: String, timeKey: String, timestamp: Long, latLng: LatLng?, extra: Map<String, String>) =
    buildJsonObject {
        put("role", role)
        put(timeKey, Instant.ofEpochMilli(timestamp).toString())
        if (latLng != null) putJsonObject("location") { put("lat", latLng.lat); put("lng", latLng.lng) }
        extra.forEach { (key, value) -> put(key, value) }
    }
