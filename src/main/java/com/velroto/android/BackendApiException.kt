package com.velroto.android

/**
 * A failed backend call that keeps the HTTP status, so a caller can tell a missing endpoint (404)
 * from other failures. An IllegalStateException, as the other service errors are.
 */
class BackendApiException(val responseCode: Int, message: String) : IllegalStateException(message)
