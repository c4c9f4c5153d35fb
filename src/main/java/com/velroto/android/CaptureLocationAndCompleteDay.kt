package com.velroto.android

import androidx.compose.runtime.MutableState

import com.velroto.android.data.LocationProvider
import com.velroto.android.domain.LatLng

internal suspend fun captureLocationAndCompleteDay(
    completeDay: (LatLng?) -> Unit,
    locationProvider: LocationProvider,
    locationCaptureInProgress: MutableState<Boolean>,
) {
    // A failed location lookup still completes the day, just without a position.
    val location = runCatching {
        locationProvider.currentLatLng()
    }.getOrNull()
    // The finally clears the in-progress flag even when completeDay throws, so a capture can be
    // started again.
    try {
        completeDay(location)
    } finally {
        locationCaptureInProgress.value = false
    }
}
