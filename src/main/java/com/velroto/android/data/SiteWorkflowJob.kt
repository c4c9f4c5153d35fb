/*
 * Serializable job record; siteName falls back to an empty string when decoded data omits it.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class SiteWorkflowJob(
    val jobId: String,
    val siteName: String = ""
)
