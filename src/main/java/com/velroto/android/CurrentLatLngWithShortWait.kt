package com.velroto.android

import com.velroto.android.data.LocationProvider
import com.velroto.android.domain.LatLng

// The start-day and assistant-start actions ask for the short-wait fix in this form.
internal suspend fun currentLatLngWithShortWait(provider: LocationProvider): LatLng? = provider.currentLatLngWithShortWait()
