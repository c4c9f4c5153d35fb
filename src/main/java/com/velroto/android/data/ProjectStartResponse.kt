/*
 * Serializable project start reply, where a missing allowed reads as false and a missing context
 * as null.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ProjectStartResponse(
    val allowed: Boolean = false,
    val context: WorkerProjectContext? = null
)
