package com.velroto.android.data

import java.io.IOException
import javax.net.ssl.SSLException

object ProjectStartPolicy {
    fun accountUnchanged(before: ProjectAccountScope, after: ProjectAccountScope): Boolean = before == after

    /**
     * Offline fallback is only allowed when [known] is set, there is no cached [context],
     * and the error is an I/O failure.
     * TLS failures are not treated as offline.
     */
    fun mayUseOfflineFallback(known: Boolean, context: WorkerProjectContext?, error: Throwable): Boolean {
        // SSLException is a subclass of IOException, so it must be excluded explicitly or TLS
        // failures would count as offline.
        return known && context == null && error is IOException && error !is SSLException
    }
}
