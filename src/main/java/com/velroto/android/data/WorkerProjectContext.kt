/*
 * Holds a serializable snapshot of one job's project and milestone state, saying whether work can
 * start or progress be reported.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Only jobId and projectId are required; any other field missing when decoded takes its default,
 * so the context reads as project_inactive with canStart and canReportProgress false.
 */
@Serializable
data class WorkerProjectContext(
    val jobId: String,
    val projectId: String,
    val projectName: String = "",
    val projectNumber: String = "",
    val projectStatus: String = "",
    val milestoneId: String? = null,
    val milestoneTitle: String? = null,
    val milestoneStatus: String? = null,
    val readiness: String = "project_inactive",
    val canStart: Boolean = false,
    val canReportProgress: Boolean = false,
    val blockedReason: String? = null,
    val holdUntil: String? = null,
    val dependencyTitles: List<String> = emptyList(),
    val targetQuantity: Double? = null,
    val actualQuantity: Double? = null,
    val unit: String = "",
    val contextVersion: String = "",
    val contextToken: String = ""
)
