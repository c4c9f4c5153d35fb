/*
 * Serializable holder for one optional WorkerProjectContext.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Missing context decodes to null.
 */
@Serializable
data class ProjectContextResponse(
    val context: WorkerProjectContext? = null,
)
