package com.velroto.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import com.velroto.android.data.JobSubtaskEvidenceBody
import com.velroto.android.data.WorkerDirectory
import com.velroto.android.data.WorkerJobSubtask
import com.velroto.android.data.WorkerJobSubtaskRequirement
import com.velroto.android.data.WorkerPlannedJob
import com.velroto.android.domain.JobStatus
import java.util.UUID

/**
 * Fills the job form from a planned job. Answers and a blocker belong to the subtask of the job
 * picked before, so they go; the visit's first startable subtask is preselected.
 */
internal fun applyPlannedJob(
    directory: WorkerDirectory,
    subtaskChecklistValues: SnapshotStateMap<String, Boolean>,
    subtaskEvidenceValues: SnapshotStateMap<String, String>,
    jobId: MutableState<String>,
    selectedScheduleId: MutableState<String>,
    jobClient: MutableState<String>,
    jobSite: MutableState<String>,
    jobDesc: MutableState<String>,
    selectedSubtaskId: MutableState<String>,
    subtaskMarkedBlocked: MutableState<Boolean>,
    planned: WorkerPlannedJob,
) {
    jobId.value = planned.jobId
    jobClient.value = planned.clientName
    jobSite.value = planned.siteName
    jobDesc.value = planned.description
    subtaskChecklistValues.clear()
    subtaskEvidenceValues.clear()
    subtaskMarkedBlocked.value = false
    VisitPicked(directory, selectedScheduleId, jobId, selectedSubtaskId)(planned.scheduleId.orEmpty())
}

/** The job's own facts a job card shows, by field label. */
private fun jobCardFacts(
    plannedJobs: List<WorkerPlannedJob>,
    selectedJobId: MutableState<String>,
    jobId: MutableState<String>,
    jobClient: MutableState<String>,
    jobSite: MutableState<String>,
    jobDesc: MutableState<String>,
): Map<String, String> {
    val planned = plannedJobs.firstOrNull { it.jobId == selectedJobId.value }
    return listOf(
        "Job ID" to jobId.value,
        "Client" to jobClient.value,
        "Site" to jobSite.value,
        "Description" to jobDesc.value,
        "Contact" to planned?.contactName,
        "Phone" to planned?.contactPhone,
        "Address" to planned?.locationText,
    ).mapNotNull { (label, value) -> value?.takeIf(String::isNotBlank)?.let { label to it } }.toMap()
}

/** Writes the picked job's facts into the card, so they travel with it even if it is never opened. */
internal fun seedJobCardFieldsFromCurrentJob(
    plannedJobs: List<WorkerPlannedJob>,
    selectedJobId: MutableState<String>,
    jobSite: MutableState<String>,
    jobId: MutableState<String>,
    jobCardFieldValues: SnapshotStateMap<String, String>,
    jobClient: MutableState<String>,
    jobDesc: MutableState<String>,
) {
    jobCardFieldValues.putAll(jobCardFacts(plannedJobs, selectedJobId, jobId, jobClient, jobSite, jobDesc))
}

private fun jobCardFieldKey(section: String, label: String) = "$section::$label"

internal fun checklistKey(section: String, item: String) = "$section::$item"

internal fun rowKey(section: String, row: String) = "$section::$row"

internal fun tableCellKey(section: String, table: String, index: Int, column: String) = "$section::$table::$index::$column"

/** A template field's value; until it is typed, the job's own fact of the same label (or its status). */
internal fun valueForJobCardField(
    jobCardFieldValues: SnapshotStateMap<String, String>,
    plannedJobs: List<WorkerPlannedJob>,
    jobId: MutableState<String>,
    jobStatus: MutableState<JobStatus>,
    jobClient: MutableState<String>,
    selectedJobId: MutableState<String>,
    jobSite: MutableState<String>,
    jobDesc: MutableState<String>,
    section: String,
    label: String,
): String {
    jobCardFieldValues[jobCardFieldKey(section, label)]?.let { return it }
    if (label.equals("Status", ignoreCase = true)) return if (jobStatus.value == JobStatus.returnRequired) "Return Required" else "Complete"
    return jobCardFacts(plannedJobs, selectedJobId, jobId, jobClient, jobSite, jobDesc).entries
        .firstOrNull { it.key.equals(label, ignoreCase = true) }?.value.orEmpty()
}

/** Stores a template field; the card's client, site and description are the job's, so the form follows. */
internal fun setJobCardField(
    jobCardFieldValues: SnapshotStateMap<String, String>,
    jobClient: MutableState<String>,
    jobSite: MutableState<String>,
    jobDesc: MutableState<String>,
    section: String,
    label: String,
    value: String,
) {
    jobCardFieldValues[jobCardFieldKey(section, label)] = value
    when (label.lowercase()) {
        "client" -> jobClient.value = value
        "site" -> jobSite.value = value
        "description" -> jobDesc.value = value
    }
}

/** The media that proves a photo, document or signature requirement: job photos, else card scans. */
internal fun workdayScreenEvidenceMediaId(
    jobCardScans: List<String>,
    beforePhotos: List<String>,
    afterPhotos: List<String>,
    requirement: WorkerJobSubtaskRequirement,
): String? = when (requirement.type.orEmpty().lowercase()) {
    "photo" -> afterPhotos.lastOrNull() ?: beforePhotos.lastOrNull()
    "document", "signature" -> jobCardScans.lastOrNull()
    else -> null
}

private fun WorkerJobSubtaskRequirement.isMedia() = type.orEmpty().lowercase() in listOf("photo", "document", "signature")

/** A blocked or absent subtask needs nothing; otherwise every required check is ticked and every required proof given. */
internal fun subtaskProofReady(
    subtaskMarkedBlocked: MutableState<Boolean>,
    subtaskChecklistValues: SnapshotStateMap<String, Boolean>,
    subtaskEvidenceValues: SnapshotStateMap<String, String>,
    jobCardScanIds: List<String>,
    jobBeforePhotoIds: List<String>,
    jobAfterPhotoIds: List<String>,
    subtask: WorkerJobSubtask?,
): Boolean {
    if (subtask == null || subtaskMarkedBlocked.value) return true
    val checked = subtask.checklistDefinition.filter { it.required != false }.all { subtaskChecklistValues[it.responseKey] == true }
    val proven = subtask.evidenceRequirements.filter { it.required != false }.all { requirement ->
        if (requirement.isMedia()) {
            workdayScreenEvidenceMediaId(jobCardScanIds, jobBeforePhotoIds, jobAfterPhotoIds, requirement) != null
        } else {
            subtaskEvidenceValues[requirement.requirementKey].orEmpty().isNotBlank()
        }
    }
    return checked && proven
}

/** The subtask's proofs as sent with its submission: media by id, text answers by value. */
internal fun completionEvidence(
    subtaskEvidenceValues: SnapshotStateMap<String, String>,
    jobCardScanIds: List<String>,
    jobBeforePhotoIds: List<String>,
    jobAfterPhotoIds: List<String>,
    subtask: WorkerJobSubtask,
): List<JobSubtaskEvidenceBody> = subtask.evidenceRequirements.mapNotNull { requirement ->
    val mediaId = if (requirement.isMedia()) workdayScreenEvidenceMediaId(jobCardScanIds, jobBeforePhotoIds, jobAfterPhotoIds, requirement) else null
    val text = subtaskEvidenceValues[requirement.requirementKey]?.trim()?.takeIf(String::isNotEmpty)
    if (mediaId == null && text == null) return@mapNotNull null
    JobSubtaskEvidenceBody(
        requirementKey = requirement.requirementKey,
        evidenceType = requirement.type ?: "text",
        mediaReferenceId = mediaId,
        valueText = text.takeIf { mediaId == null },
        clientEventId = "android-subtask-evidence:${UUID.randomUUID()}",
    )
}

/** Draws the pad's strokes black on white, the size of what was drawn. */
internal fun renderSignatureBitmap(signaturePoints: List<List<Offset>>): Bitmap {
    val points = signaturePoints.flatten()
    val width = ((points.maxOfOrNull { it.x } ?: 0f) + 16f).toInt()
    val height = ((points.maxOfOrNull { it.y } ?: 0f) + 16f).toInt()
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)
    val paint = Paint().apply { color = Color.BLACK; strokeWidth = 4f; isAntiAlias = true }
    signaturePoints.forEach { stroke ->
        stroke.zipWithNext { a, b -> canvas.drawLine(a.x, a.y, b.x, b.y, paint) }
    }
    return bitmap
}

/** A signature field holds the stored image's id, marked so the office can tell it from text. */
internal fun signatureStoredValue(imageId: String) = "signature:$imageId"
