/*
 * Builds the serializable payload for reporting completed quantity on a project milestone. The
 * companion create method takes the job, project, milestone, unit and context version and token
 * from a WorkerProjectContext. It validates the amount, notes and evidence ids, then stamps a new
 * client event id and the current capture time. Any failed check throws IllegalArgumentException
 * with a message meant for the user.
 */
package com.velroto.android.data

import java.time.Instant
import java.util.UUID
import kotlin.math.abs
import kotlin.math.round

import kotlinx.serialization.Serializable

@Serializable
data class ProjectProgressRequest(
    val clientEventId: String,
    val jobId: String,
    val projectId: String,
    val milestoneId: String,
    val quantityDelta: Double,
    val unit: String,
    val contextVersion: String,
    val contextToken: String,
    val capturedAt: String,
    val notes: String = "",
    val evidenceMediaIds: List<String> = emptyList(),
) {
    companion object {
        fun create(
            context: WorkerProjectContext,
            quantityDelta: Double,
            notes: String,
            evidence: List<String>,
        ): ProjectProgressRequest {
            require(context.milestoneId != null) { "A milestone is required to report quantity." }
            require(context.contextToken.isNotBlank() && context.contextVersion.isNotBlank()) {
                "Refresh this job's project context before reporting progress."
            }
            require(quantityDelta.isFinite() && quantityDelta > 0 && quantityDelta <= 1_000_000_000_000.0) {
                "Enter a positive amount completed in this report."
            }
            // Scales the amount to millionths and compares it with the nearest integer, allowing
            // 0.001 slack for floating-point error: 2.5 gives 2500000 and passes, while 1.2345675
            // gives 1234567.5 and fails.
            val isSixDecimal = abs(quantityDelta * 1_000_000 - round(quantityDelta * 1_000_000)) < 0.001
            require(isSixDecimal) { "Use no more than six decimal places." }
            val trimmedNotes = notes.trim()
            require(trimmedNotes.length <= 8_000) { "Progress notes must be at most 8000 characters." }
            // Duplicates are dropped before the 50-photo limit is checked, so a repeated id counts
            // once, and first-seen order is kept.
            val uniqueEvidence = evidence.distinct()
            require(uniqueEvidence.size <= 50) { "Attach at most 50 photos per report." }
            return ProjectProgressRequest(
                clientEventId = "android-project:${UUID.randomUUID()}",
                jobId = context.jobId,
                projectId = context.projectId,
                milestoneId = context.milestoneId,
                quantityDelta = quantityDelta,
                unit = context.unit,
                contextVersion = context.contextVersion,
                contextToken = context.contextToken,
                capturedAt = Instant.now().toString(),
                notes = trimmedNotes,
                evidenceMediaIds = uniqueEvidence,
            )
        }
    }
}
