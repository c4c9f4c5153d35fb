/*
 * Serializable record of a client's platform, version and build, all required strings.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerTimelineClient(
    val platform: String,
    val version: String,
    val build: String
)
