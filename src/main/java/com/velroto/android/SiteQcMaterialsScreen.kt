/*
 * Renders the job's site workflow in one of two modes chosen by mode. The QC inspection mode keeps
 * each template item's result, witness and comment in maps keyed by item id. The materials mode
 * has a requisition form plus draft receipt fields for each open requisition, kept in maps keyed
 * by requisition id. A LaunchedEffect loads the workflow on the IO dispatcher and loads it again
 * whenever a submit bumps reloadNonce. Camera and gallery results both pass through addPhoto,
 * which files each saved media id by the current photoTarget. The three submit buttons share
 * saving, so while any one runs, all three are disabled.
 */
package com.velroto.android

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velroto.android.data.SiteMaterialRequisition
import com.velroto.android.data.SiteWorkflowJobResponse
import com.velroto.android.data.SyncManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * SITE_QC_MATERIALS: the job's site workflow, either as a QC inspection against one of its
 * templates or as materials (a new requisition, and the delivery of each one still open). Photos
 * are taken or picked here and filed by photoTarget: "inspection", or a requisition's id.
 */
@Composable
internal fun SiteQcMaterialsScreen(s: WorkdayState) {
    val jobId = s.jobId.value
    // When plannedScheduleId gives null, this becomes an empty string, and that value goes to both
    // submit callbacks.
    val scheduleId = plannedScheduleId(s).orEmpty()
    // The body only tests for "qc", so any value other than "qc" renders the materials branch.
    val mode = remember { mutableStateOf("qc") }
    // Its value means nothing; only a change to it matters, because it is a LaunchedEffect key and
    // each change restarts the load.
    val reloadNonce = remember { mutableIntStateOf(0) }
    val workflow = remember { mutableStateOf<SiteWorkflowJobResponse?>(null) }
    // Starts true so "Loading…" shows on the first composition, before the effect has run.
    val loading = remember { mutableStateOf(true) }
    val saving = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    // This is read when a launcher result arrives, not when the launcher starts, so it must be set
    // before launching. "inspection" sends photos to inspectionPhotoIds; any other value is used
    // as a key into deliveryPhotoIds.
    val photoTarget = remember { mutableStateOf("") }
    // Stays empty until the first successful load fills it with the first template's id. After
    // that, reloads keep whatever the user picked.
    val selectedTemplateId = remember { mutableStateOf("") }
    val contractArea = remember { mutableStateOf("") }
    val locationZone = remember { mutableStateOf("") }
    val drawingRevision = remember { mutableStateOf("") }
    val inspectionReference = remember { mutableStateOf("") }
    val equipmentReference = remember { mutableStateOf("") }
    val inspector = remember { mutableStateOf("") }
    val witness = remember { mutableStateOf("") }
    val atgSupervisor = remember { mutableStateOf("") }
    val trenconRepresentative = remember { mutableStateOf("") }
    val clientWitness = remember { mutableStateOf("") }
    // These three maps are keyed by template item id. An item with no entry shows all three result
    // buttons outlined and empty text fields.
    val results = remember { mutableStateMapOf<String, String>() }
    val witnesses = remember { mutableStateMapOf<String, String>() }
    val comments = remember { mutableStateMapOf<String, String>() }
    val inspectionPhotoIds = remember { mutableStateListOf<String>() }
    val materialDescription = remember { mutableStateOf("") }
    // The quantity is kept as text, with "1" as the default, and is only parsed into a number when
    // the requisition button is built.
    val materialQuantity = remember { mutableStateOf("1") }
    val materialUnit = remember { mutableStateOf("") }
    val materialSpecification = remember { mutableStateOf("") }
    val neededBy = remember { mutableStateOf("") }
    // Holds one of "normal", "high" or "urgent", the same keys the urgency row offers.
    val urgency = remember { mutableStateOf("normal") }
    val siteNotes = remember { mutableStateOf("") }
    // Keyed by requisition id, so each open requisition keeps its own draft delivery note number,
    // notes and photos.
    val deliveryNumbers = remember { mutableStateMapOf<String, String>() }
    val deliveryNotes = remember { mutableStateMapOf<String, String>() }
    val deliveryPhotoIds = remember { mutableStateMapOf<String, List<String>>() }

    // A null id means the photo store could not save the picture. In that case an error is shown
    // and no list changes.
    fun addPhoto(mediaId: String?) {
        if (mediaId == null) {
            s.error.value = "The photo could not be saved on this phone."
        } else if (photoTarget.value == "inspection") {
            inspectionPhotoIds.add(mediaId)
        } else {
            // The list is rebuilt and reassigned rather than changed in place, because reassigning
            // is the write the snapshot map observes. For example, ["a"] plus "b" stores ["a",
            // "b"] under the requisition id.
            deliveryPhotoIds[photoTarget.value] = deliveryPhotoIds[photoTarget.value].orEmpty() + mediaId
        }
    }
    // A cancelled shot or pick brings nothing back and changes nothing.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        if (bitmap != null) addPhoto(s.photoStore.saveBitmap(bitmap))
    }
    // GetMultipleContents returns a list, empty on cancel. Each uri is saved separately, so one
    // failed save shows an error while the other photos are still added.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        uris.forEach { addPhoto(s.photoStore.saveFromUri(it)) }
    }

    // A submit bumps reloadNonce, so the job's inspections and requisitions load again.
    LaunchedEffect(jobId, reloadNonce.intValue) {
        // Set on every restart, including reloads after a submit.
        loading.value = true
        // The fetch runs on IO, and its Result is handled back on the effect's context, where the
        // state writes below happen.
        withContext(Dispatchers.IO) { fetchSiteQcWorkflowJob(s.workerSecret, jobId) }
            .onSuccess { loaded ->
                workflow.value = loaded
                // Only fills a blank selection, so a reload never overrides the template the user
                // chose.
                if (selectedTemplateId.value.isBlank()) selectedTemplateId.value = loaded.templates.firstOrNull()?.id.orEmpty()
            }
            .onFailure { s.error.value = it.message ?: "Site workflow failed to load." }
        // Reached on both success and failure.
        loading.value = false
    }

    WorkdayViewFrame(s, "Site QC & Materials") {
        // Joins the job id and the site name with " · ". A blank site name becomes null and is
        // dropped, so the header then shows only the job id.
        Text(listOfNotNull(jobId, workflow.value?.job?.siteName?.ifBlank { null }).joinToString(" · "), color = DDModernSlate, fontWeight = FontWeight.Bold)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The active mode is drawn as a filled Button and the other as an OutlinedButton. The
            // callback classes for each pair set the same mode value.
            if (mode.value == "qc") Button(onClick = SiteQcSetModeQc(mode), modifier = Modifier.weight(1f)) { Text("QC Inspection") }
            else OutlinedButton(onClick = SiteQcSetModeQcOutlined(mode), modifier = Modifier.weight(1f)) { Text("QC Inspection") }
            if (mode.value == "materials") Button(onClick = SiteQcSetModeMaterials(mode), modifier = Modifier.weight(1f)) { Text("Materials") }
            else OutlinedButton(onClick = SiteQcSetModeMaterialsOutlined(mode), modifier = Modifier.weight(1f)) { Text("Materials") }
        }
        // Shown alongside any data already loaded, since workflow is not cleared while loading.
        if (loading.value) Text("Loading…", color = DDMuted)
        if (message.value.isNotBlank()) Text(message.value, color = Color(0xFF15803D), fontWeight = FontWeight.Bold)
        // Leaves the frame lambda until a workflow has loaded. After a failed first load, only the
        // header, mode row and messages render.
        val data = workflow.value ?: return@WorkdayViewFrame
        if (mode.value == "qc") {
            // Null when the job has no templates or the selected id matches none of them.
            val template = data.templates.firstOrNull { it.id == selectedTemplateId.value }
            SectionCard("QC inspection") {
                // Each option's label is "name (level)", and picking it stores the template's id.
                CodeDropdown("Template", data.templates.map { "${it.name} (${it.level})" to it.id }, selectedTemplateId.value) { selectedTemplateId.value = it }
                // The header fields below still render without a template, but the submit button
                // further down only appears when one exists.
                if (template == null) Text("No QC templates for this job.", color = DDMuted)
                DDWorkflowTextField(contractArea.value, { contractArea.value = it }, "Contract area")
                DDWorkflowTextField(locationZone.value, { locationZone.value = it }, "Location / zone")
                DDWorkflowTextField(drawingRevision.value, { drawingRevision.value = it }, "Drawing revision")
                DDWorkflowTextField(inspectionReference.value, SetInspectionReference(inspectionReference), "Inspection reference")
                DDWorkflowTextField(equipmentReference.value, SetEquipmentReference(equipmentReference), "Equipment reference")
                DDWorkflowTextField(inspector.value, SetInspector(inspector), "Inspector")
                DDWorkflowTextField(witness.value, SetWitness(witness), "Witness")
            }
            // One card per item of the selected template. With no template, no item cards are
            // drawn.
            template?.items?.forEach { item ->
                SectionCard("${item.number} ${item.check}") {
                    // Section and acceptance criteria joined with " · ", leaving out whichever is
                    // blank.
                    Text(listOf(item.section, item.acceptanceCriteria).filter(String::isNotBlank).joinToString(" · "), color = DDModernSlate)
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The stored key decides which of the three is filled. Pressing any of
                        // them overwrites the item's earlier result.
                        listOf("pass" to "Pass", "fail" to "Fail", "na" to "N/A").forEach { (key, label) ->
                            if (results[item.id] == key) Button(onClick = SetButtonResult(results, item, key), modifier = Modifier.weight(1f)) { Text(label) }
                            else OutlinedButton(onClick = SetOutlinedButtonResult(results, item, key), modifier = Modifier.weight(1f)) { Text(label) }
                        }
                    }
                    // Reads and writes the same item id key as the results map, so all three
                    // inputs of an item line up.
                    DDWorkflowTextField(witnesses[item.id].orEmpty(), SetWitnessResult(witnesses, item), "Witnessed by")
                    DDWorkflowTextField(comments[item.id].orEmpty(), SetCommentResult(comments, item), "Comment")
                }
            }
            SectionCard("Sign-off") {
                DDWorkflowTextField(atgSupervisor.value, SetAtgSupervisor(atgSupervisor), "ATG Supervisor")
                DDWorkflowTextField(trenconRepresentative.value, SetTrenconRepresentative(trenconRepresentative), "Trencon Representative")
                DDWorkflowTextField(clientWitness.value, SetClientWitness(clientWitness), "Consultant / Client Witness")
            }
            SectionCard("Photos") {
                // Counts the ids saved on this phone for the inspection so far.
                Text("${inspectionPhotoIds.size} photo(s)", color = DDModernSlate)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both launch callbacks receive photoTarget alongside the launcher, so the
                    // target can be set before the result reaches addPhoto.
                    OutlinedButton(onClick = LaunchInspectionCamera(cameraLauncher, photoTarget), modifier = Modifier.weight(1f)) { Text("Camera") }
                    OutlinedButton(onClick = LaunchInspectionGallery(galleryLauncher, photoTarget), modifier = Modifier.weight(1f)) { Text("Gallery") }
                }
            }
            // The submit callback is handed every form state plus reloadNonce, and is only offered
            // when a template is selected.
            if (template != null) {
                Button(
                    onClick = SiteQcSubmitLauncher(
                        s.scope, saving, s.error, message, jobId, data.job.siteName, scheduleId, template, inspectionPhotoIds,
                        s.syncManager, atgSupervisor, trenconRepresentative, clientWitness, contractArea, locationZone,
                        drawingRevision, inspectionReference, equipmentReference, inspector, witness, results, witnesses,
                        comments, s.workerSecret, reloadNonce,
                    ),
                    enabled = !saving.value,
                    modifier = Modifier.fillMaxWidth(),
                ) { SubmitButtonLabel(saving) }
            }
            // Earlier inspections for the job, one text line each, with null parts dropped.
            data.inspections.forEach { inspection ->
                Text(
                    listOfNotNull(inspection.templateName, inspection.status, inspection.submittedAt, inspection.reviewNote).joinToString(" · "),
                    color = DDModernSlate,
                )
            }
        } else {
            // Built from saving on each composition, so the label follows the saving state.
            val requisitionLabel = SubmitRequisitionButtonLabel(saving)
            SectionCard("Material requisition") {
                DDWorkflowTextField(materialDescription.value, MaterialDescriptionChange(materialDescription), "Material description")
                DDWorkflowTextField(materialQuantity.value, MaterialQuantityChange(materialQuantity), "Quantity")
                DDWorkflowTextField(materialUnit.value, MaterialUnitChange(materialUnit), "Unit")
                DDWorkflowTextField(materialSpecification.value, MaterialSpecificationChange(materialSpecification), "Specification")
                DDWorkflowTextField(neededBy.value, NeededByChange(neededBy), "Needed by (yyyy-mm-dd)")
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("normal" to "Normal", "high" to "High", "urgent" to "Urgent").forEach { (key, label) ->
                        if (urgency.value == key) Button(onClick = UrgencySelect(key, urgency), modifier = Modifier.weight(1f)) { Text(label) }
                        else OutlinedButton(onClick = UrgencySelectOutlined(key, urgency), modifier = Modifier.weight(1f)) { Text(label) }
                    }
                }
                DDWorkflowTextField(siteNotes.value, SiteNotesChange(siteNotes), "Site notes")
                // The quantity is parsed at composition time, with a comma accepted as the decimal
                // point. For example, "2,5" gives 2.5, while "abc" passes null.
                Button(
                    onClick = SubmitRequisitionClick(
                        s.scope, saving, s.error, message, jobId, data.job.siteName, scheduleId,
                        materialQuantity.value.replace(',', '.').toDoubleOrNull(), neededBy, urgency, materialDescription, materialUnit,
                        materialSpecification, siteNotes, s.workerSecret, materialQuantity, reloadNonce,
                    ),
                    enabled = !saving.value,
                    modifier = Modifier.fillMaxWidth(),
                ) { with(requisitionLabel) { invoke() } }
            }
            // Each requisition gets a card. Cards for received requisitions are read-only.
            data.requisitions.forEach { requisition ->
                SectionCard("${requisition.requisitionNo} · ${requisition.status}") {
                    requisition.items.forEach { Text("${it.quantity} ${it.unit} · ${it.description}", color = DDModernNavy) }
                    // Supplier, order reference, "ETA <date>" and ETA note, each left out when
                    // null. The line is hidden when all four are null.
                    val order = listOfNotNull(requisition.supplierName, requisition.orderReference, requisition.etaDate?.let { "ETA $it" }, requisition.etaNote)
                    if (order.isNotEmpty()) Text(order.joinToString(" · "), color = DDModernSlate)
                    // Once receivedOnSiteAt is set, the requisition shows its receipt instead of
                    // the delivery form.
                    if (requisition.receivedOnSiteAt != null) {
                        Text("Received on site ${requisition.receivedOnSiteAt} · note ${requisition.deliveryNoteNumber.orEmpty()}", color = DDModernSlate)
                    } else {
                        DDWorkflowTextField(deliveryNumbers[requisition.id].orEmpty(), DeliveryNumberChanged(deliveryNumbers, requisition), "Delivery note number")
                        DDWorkflowTextField(deliveryNotes[requisition.id].orEmpty(), DeliveryNoteChanged(deliveryNotes, requisition), "Delivery notes")
                        Text("${deliveryPhotoIds[requisition.id].orEmpty().size} photo(s)", color = DDModernSlate)
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Like the inspection buttons, these get photoTarget and the
                            // requisition, so photos taken here can be filed under that
                            // requisition.
                            OutlinedButton(onClick = TakePhotoClick(requisition, cameraLauncher, photoTarget), modifier = Modifier.weight(1f), content = TakePhotoLabel)
                            OutlinedButton(onClick = PickImagesClick(requisition, galleryLauncher, photoTarget), modifier = Modifier.weight(1f)) { Text("Pick Images") }
                        }
                        // Reads this requisition's entries from the three delivery maps when
                        // pressed.
                        Button(
                            onClick = ReceiveDeliveryClick(
                                s.scope, saving, s.error, message, s.syncManager, s.workerSecret, requisition, deliveryNumbers,
                                deliveryNotes, deliveryPhotoIds, reloadNonce,
                            ),
                            enabled = !saving.value,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Receive Delivery") }
                    }
                }
            }
        }
    }
}

/**
 * Uploads the delivery's photos first, since the receipt lists their ids, then records it against
 * the requisition; the list reloads with the requisition received.
 */
private class ReceiveDeliveryClick(
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val message: MutableState<String>,
    private val syncManager: SyncManager,
    private val workerSecret: String,
    private val requisition: SiteMaterialRequisition,
    private val deliveryNumbers: SnapshotStateMap<String, String>,
    private val deliveryNotes: SnapshotStateMap<String, String>,
    private val deliveryPhotoIds: SnapshotStateMap<String, List<String>>,
    private val reloadNonce: MutableIntState,
) : () -> Unit {
    /**
     * Sets saving before launching so the buttons disable at once, and clears any earlier error
     * and message.
     */
    override fun invoke() {
        saving.value = true
        error.value = ""
        message.value = ""
        scope.launch {
            // The ids are read once, inside the coroutine, so the same list is both uploaded and
            // listed in the receipt.
            val ids = deliveryPhotoIds[requisition.id].orEmpty()
            val uploaded = withContext(Dispatchers.IO) { syncManager.uploadSiteWorkflowMedia(ids) }
            // When the upload fails, ReceiveDelivery is never called, so no receipt is recorded
            // for photos the server lacks.
            val result = if (!uploaded) {
                Result.failure(IllegalStateException("Delivery photos could not be uploaded."))
            } else {
                // Runs on IO and yields a Result that both branches share.
                withContext(Dispatchers.IO) { ReceiveDelivery(workerSecret, requisition, deliveryNumbers, ids, deliveryNotes)(this) }
            }
            // Cleared before either outcome is shown, so the buttons come back on success and on
            // failure alike.
            saving.value = false
            // On success, only the photo ids are dropped, and the reload then shows the
            // requisition as received. On failure, the ids stay so a retry sends them again.
            result.fold(
                onSuccess = {
                    message.value = "Delivery received on site."
                    deliveryPhotoIds.remove(requisition.id)
                    reload(reloadNonce)
                },
                onFailure = { error.value = it.message ?: "Delivery failed to save." },
            )
        }
    }
}
