/*
 * Chooses the Worker API base URL, which is always production outside debug builds.
 */
package com.velroto.android.data

/** Base Worker API origin including `/api/v1` (no trailing slash). */
object WorkerApiEndpoint {
    const val production = "https://api-host.example/api/v1"

    fun resolve(debug: Boolean, configured: String?): String {
        if (!debug) return production
        // Debug accepts a trimmed configured URL with an http or https scheme; anything else falls
        // back to production.
        val normalized = configured?.trim()?.trimEnd('/').orEmpty()
        if (normalized.startsWith("https://") || normalized.startsWith("http://")) {
            return normalized
        }
        return production
    }

    val base: String
        get() = resolve(false, production)
}
