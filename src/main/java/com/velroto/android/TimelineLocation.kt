package com.velroto.android

import com.velroto.android.data.WorkerTimelineLocation
import com.velroto.android.domain.LatLng

/**
 * The location every worker-timeline transition carries: the fix taken for it, or a "missing"
 * one when the worker went ahead without a fix. The server needs capturedAt and source either way.
 */
internal fun timelineLocation(latLng: LatLng?, capturedAt: String): WorkerTimelineLocation =
    WorkerTimelineLocation(
        latitude = latLng?.lat,
        longitude = latLng?.lng,
        capturedAt = capturedAt,
        source = if (latLng == null) "missing" else "gps",
    )
