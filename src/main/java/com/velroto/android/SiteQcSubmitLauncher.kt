/*
 * Submits a site QC inspection when invoked. It marks the form as saving, uploads the listed
 * photos off the main thread, builds the inspection body from the form state and the template's
 * items, and sends it only if the upload succeeded. The outcome is written back into the shared
 * Compose state. On success it sets a message, clears the per-item answers and photo list, and
 * bumps reloadNonce. On failure it sets the error text.
 */
package com.velroto.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.SiteQcInspectionBody
import com.velroto.android.data.SiteQcInspectionResponseBody
import com.velroto.android.data.SiteQcSignoffBody
import com.velroto.android.data.SiteQcTemplate
import com.velroto.android.data.SyncManager
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements () -> Unit, so an instance can be passed wherever a no-argument callback is expected.
 */
internal class SiteQcSubmitLauncher(
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val message: MutableState<String>,
    private val jobId: String,
    private val siteName: String,
    private val scheduleId: String,
    private val selectedTemplate: SiteQcTemplate,
    private val inspectionPhotoIds: SnapshotStateList<String>,
    private val syncManager: SyncManager,
    private val atgSupervisor: MutableState<String>,
    private val trenconRepresentative: MutableState<String>,
    private val clientWitness: MutableState<String>,
    private val contractArea: MutableState<String>,
    private val locationZone: MutableState<String>,
    private val drawingRevision: MutableState<String>,
    private val inspectionReference: MutableState<String>,
    private val equipmentReference: MutableState<String>,
    private val inspector: MutableState<String>,
    private val witness: MutableState<String>,
    private val results: SnapshotStateMap<String, String>,
    private val witnesses: SnapshotStateMap<String, String>,
    private val comments: SnapshotStateMap<String, String>,
    private val workerSecret: String,
    private val reloadNonce: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Old error and message text is cleared before the coroutine starts, so a previous outcome
        // is not shown while this submission runs.
        saving.value = true
        error.value = ""
        message.value = ""
        scope.launch {
            // The photo ids are copied with toList before the upload. The result is a Boolean that
            // decides whether the submit below happens at all.
            val uploaded = withContext(Dispatchers.IO) { syncManager.uploadSiteWorkflowMedia(inspectionPhotoIds.toList()) }
            // The three roles are fixed labels paired with the entered values. Entries whose name
            // field is blank are dropped.
            val signoffs = listOf(
                SiteQcSignoffBody("ATG Supervisor", atgSupervisor.value),
                SiteQcSignoffBody("Trencon Representative", trenconRepresentative.value),
                SiteQcSignoffBody("Consultant / Client Witness", clientWitness.value),
            ).filter { it.name.isNotBlank() }
            // Each template item yields exactly one response, in template order. Missing map
            // entries become "", so an item with only a result set is still sent with an empty
            // witness and comment. inspectionDate is the device's current date in ISO form.
            val inspection = SiteQcInspectionBody(
                jobId = jobId,
                siteName = siteName,
                scheduleId = scheduleId,
                templateId = selectedTemplate.id,
                formMetadata = mapOf(
                    "contractArea" to contractArea.value,
                    "locationZone" to locationZone.value,
                    "drawingRevision" to drawingRevision.value,
                    "inspectionDate" to LocalDate.now().toString(),
                    "inspectionReference" to inspectionReference.value,
                    "equipmentReference" to equipmentReference.value,
                    "inspector" to inspector.value,
                    "witness" to witness.value,
                ),
                responses = selectedTemplate.items.map { item ->
                    SiteQcInspectionResponseBody(
                        itemId = item.id,
                        result = results[item.id] ?: "",
                        witness = witnesses[item.id] ?: "",
                        comment = comments[item.id] ?: "",
                    )
                },
                signoffs = signoffs,
                photoIds = inspectionPhotoIds.toList(),
            )
            // If the upload fails, the submit call is skipped and a failure is created whose
            // message ends up in error.
            val result = if (!uploaded) {
                Result.failure(IllegalStateException("Inspection photos could not be uploaded."))
            } else {
                withContext(Dispatchers.IO) { submitInspectionResult(workerSecret, inspection) }
            }
            // Saving is reset on both paths, before the outcome is applied.
            saving.value = false
            // Success clears results, comments, witnesses and photo ids but keeps header fields
            // and signoff names. On failure, a throwable with no message falls back to the fixed
            // text.
            result.fold(
                onSuccess = {
                    message.value = "QC inspection submitted to the office."
                    results.clear()
                    comments.clear()
                    witnesses.clear()
                    inspectionPhotoIds.clear()
                    // Bump the nonce so the screen reloads its data
                    reloadNonce.intValue += 1
                },
                onFailure = { throwable -> error.value = throwable.message ?: "QC inspection failed to submit." },
            )
        }
    }
}
