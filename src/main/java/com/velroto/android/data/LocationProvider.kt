package com.velroto.android.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.velroto.android.domain.LatLng
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * One fresh fix per phase action through LocationManager; nothing listens between actions, as
 * the location disclosure promises. Every form gives null without permission or a fresh fix, so
 * an old position is never reused.
 */
class LocationProvider(context: Context) {
    private val appContext = context.applicationContext
    private val manager = appContext.getSystemService(LocationManager::class.java)

    /** A fix with its accuracy, for callers that report it. */
    data class Fix(val lat: Double, val lng: Double, val accuracyMeters: Double?)

    fun hasPermission(): Boolean = granted(appContext)

    suspend fun currentLatLng(): LatLng? = latLng(FIX_WAIT_MS)

    // For actions that go ahead without a location rather than keep the worker waiting.
    suspend fun currentLatLngWithShortWait(): LatLng? = latLng(SHORT_WAIT_MS)

    suspend fun currentPoint(): LatLng? = latLng(FIX_WAIT_MS)

    /** Calls back once, with null when there is no permission or the platform gives up. */
    fun getCurrentLocation(context: Context, onResult: (Fix?) -> Unit) = request(context, null, onResult)

    private suspend fun latLng(waitMs: Long): LatLng? = withTimeoutOrNull(waitMs) {
        suspendCancellableCoroutine { continuation ->
            val signal = CancellationSignal()
            continuation.invokeOnCancellation { signal.cancel() }
            request(appContext, signal) { fix -> continuation.resume(fix?.let { LatLng(it.lat, it.lng) }) }
        }
    }

    private fun request(context: Context, signal: CancellationSignal?, onResult: (Fix?) -> Unit) {
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { manager?.isProviderEnabled(it) == true }
        if (manager == null || provider == null || !granted(context)) return onResult(null)
        LocationManagerCompat.getCurrentLocation(manager, provider, signal, Runnable::run) { location ->
            onResult(location?.let { Fix(it.latitude, it.longitude, it.accuracy.toDouble().takeIf { _ -> it.hasAccuracy() }) })
        }
    }

    private fun granted(context: Context): Boolean = listOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    ).any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    private companion object {
        const val FIX_WAIT_MS = 15_000L
        const val SHORT_WAIT_MS = 5_000L
    }
}
