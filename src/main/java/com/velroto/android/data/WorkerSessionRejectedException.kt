/*
 * An IllegalStateException subtype that carries only a message.
 */
package com.velroto.android.data

class WorkerSessionRejectedException(message: String) : IllegalStateException(message)
