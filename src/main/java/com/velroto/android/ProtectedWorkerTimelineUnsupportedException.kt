package com.velroto.android

/**
 * Thrown when the server has no protected worker timeline, so the screen can stop offering it.
 */
class ProtectedWorkerTimelineUnsupportedException(message: String) : IllegalStateException(message)
