/*
 * Renders a job inspection form, keeps the worker's draft in Compose state, and sends it as a
 * saved draft or as a submission for office review. On entry and whenever the reload counter
 * changes, a LaunchedEffect fetches the published templates and the job's inspection history.
 * Answers, outcomes, units, N/A reasons, notes and proof ids live in state maps keyed by question
 * key, and one optional finding lives in single text states. The composable hands these state
 * holders to the top-level resetInspectionDraft and saveInspection so they can write results back.
 * saveInspection uploads proof, creates the record if needed, sends every question and then bumps
 * the reload counter.
 */
package com.velroto.android

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velroto.android.data.LocalRecordStore
import com.velroto.android.data.PhotoStore
import com.velroto.android.data.SyncManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject

/**
 * Brand colours shared by every heading and secondary text on the screen.
 */
private val InspectionNavy = Color(0xFF0F2747)
private val InspectionSlate = Color(0xFF475569)

/**
 * The composable is only the form shell; saving and resetting are delegated so the coroutine in
 * saveInspection can update the same state objects after this frame has ended.
 */
@Composable
fun JobInspectionMobileScreen(
    workerSecret: String,
    jobId: String,
    scheduleId: String?,
    onBack: () -> Unit,
) {
    // The context is needed both for the photo store and for the sync manager built on top of it.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so the same store instance serves the camera callback, the gallery callback and
    // the sync manager across recompositions.
    val photoStore = remember { PhotoStore(context) }
    // The sync manager shares the same photo store, so ids returned by the capture callbacks are
    // the ids it later uploads.
    val syncManager = remember { SyncManager(context, LocalRecordStore(context), photoStore) }
    var templates by remember { mutableStateOf<List<JobInspectionTemplateDto>>(emptyList()) }
    var history by remember { mutableStateOf<List<JobInspectionRecordDto>>(emptyList()) }
    var selectedTemplateId by remember { mutableStateOf("") }
    // Kept as a separate state object as well as a delegate because saveInspection reads it
    // through the MutableState it is passed; several states below follow the same pattern.
    val selectedParentIdState = remember { mutableStateOf("") }
    var selectedParentId by selectedParentIdState
    val currentInspectionState = remember { mutableStateOf<JobInspectionRecordDto?>(null) }
    var currentInspection by currentInspectionState
    // Every per-question map is keyed by question key, so two questions with the same key across
    // sections would share one answer.
    val answers = remember { mutableStateMapOf<String, String>() }
    val outcomes = remember { mutableStateMapOf<String, String>() }
    val measuredUnits = remember { mutableStateMapOf<String, String>() }
    val naReasons = remember { mutableStateMapOf<String, String>() }
    val notes = remember { mutableStateMapOf<String, String>() }
    // Each question key maps to the ordered list of proof ids captured for it.
    val evidenceIds = remember { mutableStateMapOf<String, List<String>>() }
    // Set just before a camera or gallery launch so the result callback knows which question the
    // proof belongs to.
    var captureQuestion by remember { mutableStateOf("") }
    val safeStateActionState = remember { mutableStateOf("") }
    var safeStateAction by safeStateActionState
    val findingDefectState = remember { mutableStateOf("") }
    var findingDefect by findingDefectState
    val findingLocationState = remember { mutableStateOf("") }
    var findingLocation by findingLocationState
    val findingAssetState = remember { mutableStateOf("") }
    var findingAsset by findingAssetState
    val findingRemediationState = remember { mutableStateOf("") }
    var findingRemediation by findingRemediationState
    val findingMaterialsState = remember { mutableStateOf("") }
    var findingMaterials by findingMaterialsState
    val findingLabourState = remember { mutableStateOf("") }
    var findingLabour by findingLabourState
    // Starts at "medium", the same default that resetInspectionDraft restores.
    val findingSeverityState = remember { mutableStateOf("medium") }
    var findingSeverity by findingSeverityState
    val findingDispositionState = remember { mutableStateOf("remediate") }
    var findingDisposition by findingDispositionState
    var templateMenu by remember { mutableStateOf(false) }
    var parentMenu by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(true) }
    val savingState = remember { mutableStateOf(false) }
    var saving by savingState
    val errorState = remember { mutableStateOf("") }
    var error by errorState
    val messageState = remember { mutableStateOf("") }
    var message by messageState
    // Incremented by reload(); because it is a LaunchedEffect key, each increment refetches
    // templates and history.
    val reloadKeyState = remember { mutableIntStateOf(0) }
    val reloadKey by reloadKeyState
    // rememberSaveable keeps the create and save event ids across activity recreation, so a save
    // repeated after rotation sends the same ids; all other draft state here is plain remember and
    // is lost.
    val createEventIdState = rememberSaveable { mutableStateOf("android-inspection-create:" + UUID.randomUUID()) }
    var createEventId by createEventIdState
    val saveEventIdState = rememberSaveable { mutableStateOf("android-inspection-save:" + UUID.randomUUID()) }
    var saveEventId by saveEventIdState
    // Recomputed on every recomposition; stays null until the templates arrive and one of them
    // matches the selected id.
    val template = templates.firstOrNull { it.id == selectedTemplateId }
    // Only approved or closed records can be chosen as the parent of a retest.
    val eligibleParents = history.filter { it.state == "approved" || it.state == "closed" }

    // A null id means the camera was cancelled or the image could not be stored, so nothing is
    // added; otherwise the id is appended to the list for the question that started the capture.
    fun addProof(id: String?) {
        if (id == null) return
        evidenceIds[captureQuestion] = evidenceIds[captureQuestion].orEmpty() + id
    }

    // TakePicturePreview hands back a bitmap or null; the bitmap is stored by the photo store and
    // its returned id becomes proof.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        addProof(bitmap?.let { photoStore.saveBitmap(it) })
    }
    // Each picked image is copied through the photo store separately, so a single failed copy
    // drops only that image.
    val pickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        uris.forEach { addProof(photoStore.saveFromUri(it)) }
    }

    // Keyed on jobId and reloadKey, so it reruns for a new job or after a save calls reload.
    LaunchedEffect(jobId, reloadKey) {
        loading = true
        // Both loads run one after the other off the main thread, and neither result is applied
        // until both have finished.
        val templateResult = withContext(Dispatchers.IO) { loadJobInspectionTemplates(workerSecret) }
        val historyResult = withContext(Dispatchers.IO) { loadJobInspectionRecords(workerSecret, jobId) }
        // If both loads fail, the history message is written last and is the one shown.
        templateResult
            .onSuccess { loaded ->
                templates = loaded
                // Keeps the user's current template across reloads; the first loaded template is
                // chosen only when nothing has been selected yet, and an empty list leaves the id
                // blank.
                if (selectedTemplateId.isBlank()) {
                    selectedTemplateId = loaded.firstOrNull()?.id.orEmpty()
                }
            }
            .onFailure { error = it.message ?: "Templates failed to load." }
        historyResult
            .onSuccess { records ->
                history = records
            }
            .onFailure { error = it.message ?: "Inspection history failed to load." }
        // Cleared after both results are applied, which also brings back the empty-templates
        // notice when the list is empty.
        loading = false
    }

    // Local shorthand that binds every draft state holder, so the template menu and other callers
    // reset with a single call.
    fun resetDraft() = resetInspectionDraft(
        answers, outcomes, measuredUnits, naReasons, notes, evidenceIds, currentInspectionState, safeStateActionState,
        findingDefectState, findingLocationState, findingAssetState, findingRemediationState, findingMaterialsState,
        findingLabourState, findingSeverityState, findingDispositionState, createEventIdState, saveEventIdState,
    )

    // One card holds the header, template picker, form, finding section and history in a single
    // column.
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Job Inspection", color = InspectionNavy, fontSize = 27.sp, fontWeight = FontWeight.Black)
            Text("Job $jobId", color = InspectionSlate, fontWeight = FontWeight.Bold)
            OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Back to job") }
            if (loading) Text("Loading…", color = InspectionSlate)
            if (error.isNotBlank()) Text(error, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
            if (message.isNotBlank()) Text(message, color = Color(0xFF15803D), fontWeight = FontWeight.Bold)
            // Shown only after loading has ended, so the notice does not flash while templates are
            // still being fetched.
            if (!loading && templates.isEmpty()) {
                Text("No published inspection templates are installed for this tenant.", color = InspectionSlate)
            }
            OutlinedButton(onClick = { templateMenu = true }, modifier = Modifier.fillMaxWidth()) {
                // Shows name and version, e.g. "Boiler check v3", or a prompt while no template
                // matches.
                Text(template?.let { "${it.name} v${it.version}" } ?: "Select inspection template")
            }
            // Picking a template clears all answers, proof, finding fields and the current record,
            // and issues fresh event ids, because those belong to the previous template's
            // questions.
            DropdownMenu(expanded = templateMenu, onDismissRequest = { templateMenu = false }) {
                templates.forEach { option ->
                    DropdownMenuItem(
                        text = { Text("${option.name} v${option.version}") },
                        onClick = {
                            selectedTemplateId = option.id
                            resetDraft()
                            templateMenu = false
                        },
                    )
                }
            }
            // Declared inside the let so every save uses the non-null selected template captured
            // at that moment.
            template?.let { selected ->
                fun saveDraft(submit: Boolean) = saveInspection(
                    scope, savingState, errorState, messageState, evidenceIds, selected, syncManager, currentInspectionState,
                    workerSecret, jobId, scheduleId, selectedParentIdState, createEventIdState, answers, outcomes, measuredUnits,
                    naReasons, notes, findingDefectState, findingLocationState, findingAssetState, findingRemediationState,
                    findingMaterialsState, findingLabourState, findingSeverityState, findingDispositionState, safeStateActionState,
                    saveEventIdState, reloadKeyState, submit,
                )

                Text(selected.description, color = InspectionSlate)
                // Capitalises the first letter of depth and turns underscores in the capability
                // key into spaces, so "a_b" is shown as "a b".
                Text("${selected.depth.replaceFirstChar { it.uppercase() }} · ${selected.capabilityKey.replace('_', ' ')}", color = InspectionSlate, fontWeight = FontWeight.Bold)
                // Only retest templates ask for a parent; every other kind saves with whatever
                // parent id is stored.
                if (selected.templateKind == "retest") {
                    OutlinedButton(onClick = { parentMenu = true }, modifier = Modifier.fillMaxWidth()) {
                        // Shows the first eight characters of the chosen parent's id, or a prompt
                        // if the stored id is not among the eligible parents.
                        Text(eligibleParents.firstOrNull { it.id == selectedParentId }?.let { "Parent ${it.id.take(8)}" } ?: "Parent approved/closed inspection")
                    }
                    DropdownMenu(expanded = parentMenu, onDismissRequest = { parentMenu = false }) {
                        eligibleParents.forEach { parent ->
                            DropdownMenuItem(
                                text = { Text("v${parent.templateVersion} · ${parent.state.replace('_', ' ')}") },
                                onClick = {
                                    selectedParentId = parent.id
                                    parentMenu = false
                                },
                            )
                        }
                    }
                }
                // The form is built straight from the template: each section lists its questions
                // in template order.
                selected.sections.forEach { section ->
                    Text(section.title, color = InspectionNavy, fontSize = 20.sp, fontWeight = FontWeight.Black)
                    section.description?.takeIf(String::isNotBlank)?.let { Text(it, color = InspectionSlate) }
                    section.questions.forEach { question ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color(0xFFF8FAFC), RoundedCornerShape(14.dp))
                                .padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(7.dp),
                        ) {
                            // A trailing asterisk marks required questions; the screen does not
                            // block saving when they are blank.
                            Text(question.label + if (question.required) " *" else "", color = InspectionNavy, fontWeight = FontWeight.Bold)
                            question.helpText?.takeIf(String::isNotBlank)?.let { Text(it, color = InspectionSlate, fontSize = 13.sp) }
                            // The question type chooses the input; types without a branch here,
                            // such as number, date or materials, fall through to a free text
                            // field.
                            when (question.type) {
                                "choice" -> Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                                    // Only the first four choices get a button, so any later
                                    // choices cannot be picked here.
                                    question.choices.take(4).forEach { choice ->
                                        if (answers[question.key] == choice) Button(onClick = { answers[question.key] = choice }, modifier = Modifier.weight(1f)) { Text(choice) }
                                        else OutlinedButton(onClick = { answers[question.key] = choice }, modifier = Modifier.weight(1f)) { Text(choice) }
                                    }
                                }
                                "boolean" -> Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // Booleans are stored as the strings "true" and "false" and
                                    // are parsed back with toBooleanStrictOrNull at save time.
                                    listOf("true" to "Yes", "false" to "No").forEach { (value, label) ->
                                        if (answers[question.key] == value) Button(onClick = { answers[question.key] = value }, modifier = Modifier.weight(1f)) { Text(label) }
                                        else OutlinedButton(onClick = { answers[question.key] = value }, modifier = Modifier.weight(1f)) { Text(label) }
                                    }
                                }
                                "photo", "file", "signature" -> {
                                    // Camera and gallery both set captureQuestion first, so the
                                    // asynchronous result is filed under this question.
                                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                        OutlinedButton(onClick = { captureQuestion = question.key; cameraLauncher.launch(null) }, modifier = Modifier.weight(1f)) { Text("Camera") }
                                        OutlinedButton(onClick = { captureQuestion = question.key; pickerLauncher.launch("image/*") }, modifier = Modifier.weight(1f)) { Text("Gallery") }
                                    }
                                    // Only a count is shown; the ids themselves are kept in
                                    // evidenceIds until a save or reset.
                                    Text("${evidenceIds[question.key].orEmpty().size} proof item(s)", color = InspectionSlate)
                                }
                                else -> OutlinedTextField(value = answers[question.key].orEmpty(), onValueChange = { answers[question.key] = it }, modifier = Modifier.fillMaxWidth(), label = { Text(question.label) })
                            }
                            if (question.type in listOf("number", "measurement", "labour")) {
                                // With no unit options, the question's single unit becomes the
                                // only option; with neither, no unit row is drawn.
                                val unitOptions = question.unitOptions.ifEmpty { listOfNotNull(question.unit) }
                                if (unitOptions.isNotEmpty()) Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                                    unitOptions.forEach { unit ->
                                        val selectedUnit = measuredUnits[question.key] ?: question.unit
                                        if (selectedUnit == unit) Button(onClick = { measuredUnits[question.key] = unit }, modifier = Modifier.weight(1f)) { Text(unit) }
                                        else OutlinedButton(onClick = { measuredUnits[question.key] = unit }, modifier = Modifier.weight(1f)) { Text(unit) }
                                    }
                                }
                            }
                            // Questions marked resultRequired get the outcome row plus N/A reason
                            // and notes fields; other questions are saved with outcome "pending"
                            // and no notes.
                            if (question.resultRequired) {
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                    listOf("pass" to "Pass", "fail" to "Fail", "not_applicable" to "N/A", "not_tested" to "Not tested").forEach { (value, label) ->
                                        if (outcomes[question.key] == value) Button(onClick = { outcomes[question.key] = value }, modifier = Modifier.weight(1f)) { Text(label) }
                                        else OutlinedButton(onClick = { outcomes[question.key] = value }, modifier = Modifier.weight(1f)) { Text(label) }
                                    }
                                }
                                // The reason field appears only while the outcome is N/A.
                                if (outcomes[question.key] == "not_applicable") OutlinedTextField(value = naReasons[question.key].orEmpty(), onValueChange = { naReasons[question.key] = it }, modifier = Modifier.fillMaxWidth(), label = { Text("N/A reason") })
                                OutlinedTextField(value = notes[question.key].orEmpty(), onValueChange = { notes[question.key] = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Notes") })
                            }
                        }
                    }
                }
                // Filling in the defect field is what makes a finding; the other finding fields
                // are ignored while it is blank.
                Text("Finding / remedial scope", color = InspectionNavy, fontSize = 20.sp, fontWeight = FontWeight.Black)
                OutlinedTextField(value = findingDefect, onValueChange = { findingDefect = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Defect") })
                OutlinedTextField(value = findingLocation, onValueChange = { findingLocation = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Location") })
                OutlinedTextField(value = findingAsset, onValueChange = { findingAsset = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Asset") })
                OutlinedTextField(value = findingRemediation, onValueChange = { findingRemediation = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Proposed action") })
                // Materials are entered one per line as "description|quantity|unit|specification"
                // and converted by parseMaterialsJson.
                OutlinedTextField(value = findingMaterials, onValueChange = { findingMaterials = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Materials") })
                // Labour must be a whole number of minutes; text such as "1.5" is sent as null.
                OutlinedTextField(value = findingLabour, onValueChange = { findingLabour = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Labour") })
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                    listOf("medium", "high", "critical").forEach { severity ->
                        if (findingSeverity == severity) Button(onClick = { findingSeverity = severity }, modifier = Modifier.weight(1f)) { Text(severity) }
                        else OutlinedButton(onClick = { findingSeverity = severity }, modifier = Modifier.weight(1f)) { Text(severity) }
                    }
                }
                // The safe-state field is shown only for critical severity.
                if (findingSeverity == "critical") OutlinedTextField(value = safeStateAction, onValueChange = { safeStateAction = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Safe-state action") })
                // Both buttons are disabled while a save is running, and for retest templates
                // until a parent has been chosen.
                Button(onClick = { saveDraft(submit = true) }, modifier = Modifier.fillMaxWidth(), enabled = !saving && (selected.templateKind != "retest" || selectedParentId.isNotBlank())) { Text(if (saving) "Saving…" else "Submit for review") }
                Button(onClick = { saveDraft(submit = false) }, modifier = Modifier.fillMaxWidth(), enabled = !saving && (selected.templateKind != "retest" || selectedParentId.isNotBlank())) { Text(if (saving) "Saving…" else "Save draft") }
            }
            // History comes from the last load and is only refreshed when reload bumps the key
            // after a successful save.
            if (history.isNotEmpty()) {
                Text("Job inspection history", color = InspectionNavy, fontSize = 20.sp, fontWeight = FontWeight.Black)
                // Each line shows template key, version, stage and state, with underscores turned
                // into spaces.
                history.forEach { record ->
                    Text("${record.templateKey} · v${record.templateVersion} · ${record.stage.replace('_', ' ')} · ${record.state.replace('_', ' ')}", color = InspectionSlate, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/** The screen's resetDraft, also run after a submit. */
internal fun resetInspectionDraft(
    answers: SnapshotStateMap<String, String>,
    outcomes: SnapshotStateMap<String, String>,
    measuredUnits: SnapshotStateMap<String, String>,
    naReasons: SnapshotStateMap<String, String>,
    notes: SnapshotStateMap<String, String>,
    evidenceIds: SnapshotStateMap<String, List<String>>,
    currentInspectionState: MutableState<JobInspectionRecordDto?>,
    safeStateActionState: MutableState<String>,
    findingDefectState: MutableState<String>,
    findingLocationState: MutableState<String>,
    findingAssetState: MutableState<String>,
    findingRemediationState: MutableState<String>,
    findingMaterialsState: MutableState<String>,
    findingLabourState: MutableState<String>,
    findingSeverityState: MutableState<String>,
    findingDispositionState: MutableState<String>,
    createEventIdState: MutableState<String>,
    saveEventIdState: MutableState<String>,
) {
    // Property delegates let the assignments below write straight into the caller's state objects.
    var currentInspection by currentInspectionState
    var safeStateAction by safeStateActionState
    var findingDefect by findingDefectState
    var findingLocation by findingLocationState
    var findingAsset by findingAssetState
    var findingRemediation by findingRemediationState
    var findingMaterials by findingMaterialsState
    var findingLabour by findingLabourState
    var findingSeverity by findingSeverityState
    var findingDisposition by findingDispositionState
    var createEventId by createEventIdState
    var saveEventId by saveEventIdState
    // Clearing the maps empties every answer, outcome, unit, reason, note and proof list at once,
    // and the UI recomposes from the empty state.
    answers.clear()
    outcomes.clear()
    measuredUnits.clear()
    naReasons.clear()
    notes.clear()
    evidenceIds.clear()
    // A null current inspection makes the next save create a fresh record instead of updating the
    // old one.
    currentInspection = null
    safeStateAction = ""
    findingDefect = ""
    findingLocation = ""
    findingAsset = ""
    findingRemediation = ""
    findingMaterials = ""
    findingLabour = ""
    // Severity and disposition go back to the defaults the screen starts with rather than to
    // blank.
    findingSeverity = "medium"
    findingDisposition = "remediate"
    // New event ids mark the next create and save as new operations rather than repeats of the
    // previous draft.
    createEventId = "android-inspection-create:" + UUID.randomUUID()
    saveEventId = "android-inspection-save:" + UUID.randomUUID()
}

/**
 * Saves the screen's draft of [selected] on the job, or submits it for office review: proof is
 * uploaded first, the record is created on the first save, then every question is sent.
 */
internal fun saveInspection(
    scope: CoroutineScope,
    savingState: MutableState<Boolean>,
    errorState: MutableState<String>,
    messageState: MutableState<String>,
    evidenceIds: SnapshotStateMap<String, List<String>>,
    selected: JobInspectionTemplateDto,
    syncManager: SyncManager,
    currentInspectionState: MutableState<JobInspectionRecordDto?>,
    workerSecret: String,
    jobId: String,
    scheduleId: String?,
    selectedParentIdState: MutableState<String>,
    createEventIdState: MutableState<String>,
    answers: SnapshotStateMap<String, String>,
    outcomes: SnapshotStateMap<String, String>,
    measuredUnits: SnapshotStateMap<String, String>,
    naReasons: SnapshotStateMap<String, String>,
    notes: SnapshotStateMap<String, String>,
    findingDefectState: MutableState<String>,
    findingLocationState: MutableState<String>,
    findingAssetState: MutableState<String>,
    findingRemediationState: MutableState<String>,
    findingMaterialsState: MutableState<String>,
    findingLabourState: MutableState<String>,
    findingSeverityState: MutableState<String>,
    findingDispositionState: MutableState<String>,
    safeStateActionState: MutableState<String>,
    saveEventIdState: MutableState<String>,
    reloadKeyState: MutableIntState,
    submit: Boolean,
) {
    // Delegates over the passed state objects; the vars are the values written back, while the
    // vals are read only.
    var saving by savingState
    var error by errorState
    var message by messageState
    var currentInspection by currentInspectionState
    val selectedParentId by selectedParentIdState
    val createEventId by createEventIdState
    val findingDefect by findingDefectState
    val findingLocation by findingLocationState
    val findingAsset by findingAssetState
    val findingRemediation by findingRemediationState
    val findingMaterials by findingMaterialsState
    val findingLabour by findingLabourState
    val findingSeverity by findingSeverityState
    val findingDisposition by findingDispositionState
    val safeStateAction by safeStateActionState
    var saveEventId by saveEventIdState
    // Set before the coroutine starts, so the buttons disable on the next frame and old messages
    // disappear.
    saving = true
    error = ""
    message = ""
    scope.launch {
        // Proof files are uploaded before the inspection references them.
        val evidence = evidenceIds.values.flatten().distinct()
        val uploaded = withContext(Dispatchers.IO) { syncManager.uploadPhotos(evidence) }
        // A failed upload stops here, so no record is created or saved without its proof.
        if (!uploaded) {
            saving = false
            error = "Inspection proof could not be uploaded."
            return@launch
        }
        // After a successful draft save currentInspection holds the returned record, so later
        // saves skip the create step.
        var record = currentInspection
        // The create call uses createEventId, which stays the same until a reset, so a retried
        // create sends the same id.
        if (record == null) {
            withContext(Dispatchers.IO) {
                createJobInspectionRecord(workerSecret, jobId, selected, scheduleId, selectedParentId, createEventId)
            }
                .onSuccess { record = it }
                .onFailure {
                    saving = false
                    error = it.message ?: "Inspection could not be created."
                }
            // The failure branch leaves record null, so returning here skips the save after the
            // error is shown.
            if (record == null) return@launch
        }
        // Every question in the template is sent, answered or not, in section and question order.
        val answerBodies = selected.sections.flatMap { section ->
            section.questions.map { question ->
                val value = answers[question.key] ?: ""
                // Only materials and multi_choice answers are sent as JSON; for example "a, b,,c"
                // becomes ["a","b","c"].
                val json = when (question.type) {
                    "materials" -> parseMaterialsJson(value)
                    "multi_choice" -> buildJsonArray {
                        value.split(',')
                            .map { it.trim() }
                            .filter { it.isNotBlank() }
                            .forEach { add(JsonPrimitive(it)) }
                    }
                    else -> null
                }
                // Each raw answer goes into the one typed slot that matches the question type, and
                // every other slot is null.
                InspectionAnswerBody(
                    section.key,
                    question.key,
                    question.type,
                    outcomes[question.key] ?: "pending",
                    if (question.type in listOf("text", "long_text", "choice", "time")) value.ifBlank { null } else null,
                    if (question.type in listOf("number", "measurement", "labour")) value.replace(',', '.').toDoubleOrNull() else null,
                    if (question.type == "boolean") value.toBooleanStrictOrNull() else null,
                    if (question.type == "date") value.ifBlank { null } else null,
                    json,
                    measuredUnits[question.key] ?: question.unit,
                    naReasons[question.key]?.ifBlank { null },
                    notes[question.key]?.ifBlank { null },
                    evidenceIds[question.key].orEmpty().map { id ->
                        val kind = when (question.type) {
                            "signature" -> "signature"
                            "file" -> "file"
                            else -> "photo"
                        }
                        InspectionEvidenceBody(question.key, kind, id)
                    },
                    question.criticality,
                )
            }
        }
        // No finding is sent unless a defect has been entered.
        val findings = if (findingDefect.isBlank()) {
            emptyList()
        } else {
            listOf(
                InspectionFindingBody(
                    location = findingLocation.ifBlank { null },
                    assetOrCircuit = findingAsset.ifBlank { null },
                    defectRisk = findingDefect.trim(),
                    recommendedAction = findingRemediation.ifBlank { null },
                    materials = parseMaterialsJson(findingMaterials),
                    labourMinutes = findingLabour.toIntOrNull(),
                    trade = selected.trade,
                    severity = findingSeverity,
                    disposition = findingDisposition,
                    safeStateAction = if (findingSeverity == "critical") safeStateAction.ifBlank { null } else null,
                ),
            )
        }
        // The top-level safe-state action is sent whenever it is filled in, while the finding's
        // copy above is set only for critical severity.
        val body = InspectionSaveBody(answerBodies, findings, safeStateAction.ifBlank { null }, submit, saveEventId)
        // record cannot be null here, because the create branch above returns when it fails.
        val saved = withContext(Dispatchers.IO) { saveJobInspectionRecord(workerSecret, jobId, record!!.id, body) }
        // Cleared before the result is handled, so the buttons come back on both success and
        // failure.
        saving = false
        saved
            .onSuccess { dto ->
                currentInspection = if (submit) null else dto
                message = if (submit) "Inspection submitted for office review." else "Inspection draft saved."
                // After a submit, the whole draft is cleared and fresh event ids are issued.
                if (submit) {
                    resetInspectionDraft(
                            answers, outcomes, measuredUnits, naReasons, notes, evidenceIds, currentInspectionState, safeStateActionState,
                            findingDefectState, findingLocationState, findingAssetState, findingRemediationState, findingMaterialsState,
                            findingLabourState, findingSeverityState, findingDispositionState, createEventIdState, saveEventIdState,
                        )
                } else {
                    // Each successful draft save gets a new save id for the next one, while a
                    // failed save keeps its id, so a retry sends the same value.
                    saveEventId = "android-inspection-save:" + UUID.randomUUID()
                }
                // Bumping the reload key makes the screen refetch templates and history so the new
                // record appears in the list.
                reload(reloadKeyState)
            }
            .onFailure { error = it.message ?: "Inspection could not be saved." }
    }
}

/**
 * Reads the current list from the state holder; a read during composition subscribes that
 * composition to later changes.
 */
internal fun readTemplates(state: MutableState<List<JobInspectionTemplateDto>>): List<JobInspectionTemplateDto> {
    return state.value
}

/**
 * Assigning value notifies every composition that read the list.
 */
private fun writeTemplates(state: MutableState<List<JobInspectionTemplateDto>>, value: List<JobInspectionTemplateDto>) {
    state.value = value
}

/**
 * Returns the history list currently held by the state.
 */
private fun readRecords(state: MutableState<List<JobInspectionRecordDto>>): List<JobInspectionRecordDto> {
    return state.value
}

/**
 * Replaces the whole history list; readers recompose on the next frame.
 */
private fun writeRecords(state: MutableState<List<JobInspectionRecordDto>>, value: List<JobInspectionRecordDto>) {
    state.value = value
}

/**
 * The lettered text accessors below all read or write value on whatever String state they are
 * given, and the letter alone does not tie them to any particular field.
 */
private fun readTextA(state: MutableState<String>): String {
    return state.value
}

/**
 * Writes the given text into the state, which recomposes any reader.
 */
internal fun writeTextA(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun readTextB(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextB(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Returns the record held in the state, or null when none is held.
 */
private fun readSelectedRecord(state: MutableState<JobInspectionRecordDto?>): JobInspectionRecordDto? {
    return state.value
}

/**
 * Storing null clears the record held in the state.
 */
private fun writeSelectedRecord(state: MutableState<JobInspectionRecordDto?>, value: JobInspectionRecordDto?) {
    state.value = value
}

private fun readTextC(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextC(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextD(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextD(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextE(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextE(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextF(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextF(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextG(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextG(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextH(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextH(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextI(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextI(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextJ(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextJ(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextK(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextK(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextL(state: MutableState<String>): String {
    return state.value
}

private fun writeTextL(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextM(state: MutableState<String>): String {
    return state.value
}

private fun writeTextM(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextN(state: MutableState<String>): String {
    return state.value
}

private fun writeTextN(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun readTextO(state: MutableState<String>): String {
    return state.value
}

private fun writeTextO(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextP(state: MutableState<String>): String {
    return state.value
}

private fun writeTextP(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * The lettered flag accessors do the same for Boolean states.
 */
private fun readFlagA(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun writeFlagA(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlagB(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun writeFlagB(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlagC(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeFlagC(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readFlagD(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeFlagD(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Counter states use intValue, which reads the Int without boxing it.
 */
private fun readCounter(state: MutableIntState): Int {
    return state.intValue
}

/**
 * Overwrites the counter; reload() below adds one to it instead.
 */
private fun writeCounter(state: MutableIntState, value: Int) {
    state.intValue = value
}

/**
 * Unlike the screen's own addProof, this version also ignores proof when the target key is blank.
 */
private fun addProof(
    values: SnapshotStateMap<String, List<String>>,
    itemId: MutableState<String>,
    proofRef: String?,
) {
    if (proofRef == null || itemId.value.isBlank()) return
    // Appends to a copy of the list and stores the new list, so the map entry changes and readers
    // of that key recompose.
    values[itemId.value] = values[itemId.value].orEmpty() + proofRef
}

/**
 * Every call changes the value, so a LaunchedEffect keyed on it reruns each time, even if nothing
 * else changed.
 */
internal fun reload(refreshVersion: MutableIntState) {
    refreshVersion.intValue += 1
}

/**
 * Clears the six given maps, blanks eight text states, clears the selected record, sets riskLevel
 * to "medium" and dispatchType to "remediate", and issues two new prefixed UUID ids.
 */
internal fun resetDraft(
    formValues: SnapshotStateMap<String, String>,
    yesNoValues: SnapshotStateMap<String, String>,
    photoProofs: SnapshotStateMap<String, String>,
    videoProofs: SnapshotStateMap<String, String>,
    conclusionValues: SnapshotStateMap<String, String>,
    evidenceProofs: SnapshotStateMap<String, List<String>>,
    selectedRecord: MutableState<JobInspectionRecordDto?>,
    inspectorName: MutableState<String>,
    inspectedAt: MutableState<String>,
    weather: MutableState<String>,
    location: MutableState<String>,
    orientation: MutableState<String>,
    geo: MutableState<String>,
    areaMin: MutableState<String>,
    materials: MutableState<String>,
    riskLevel: MutableState<String>,
    dispatchType: MutableState<String>,
    clientRequestId: MutableState<String>,
    saveIdempotencyKey: MutableState<String>,
) {
    selectedRecord.value = null
    formValues.clear()
    yesNoValues.clear()
    photoProofs.clear()
    videoProofs.clear()
    conclusionValues.clear()
    evidenceProofs.clear()
    inspectorName.value = ""
    inspectedAt.value = ""
    weather.value = ""
    location.value = ""
    orientation.value = ""
    geo.value = ""
    areaMin.value = ""
    materials.value = ""
    riskLevel.value = "medium"
    dispatchType.value = "remediate"
    // The prefixes match those used by the screen, so ids from either reset have the same form.
    clientRequestId.value = "android-inspection-create:${UUID.randomUUID()}"
    saveIdempotencyKey.value = "android-inspection-save:${UUID.randomUUID()}"
}

// Each line is "description|quantity|unit|specification"; lines without a description are skipped.
internal fun parseMaterialsJson(raw: String): JsonArray =
    buildJsonArray {
        // Blank lines are dropped before splitting, so trailing newlines in the field add no empty
        // entries.
        raw.lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .forEach { line ->
                val parts = line.split("|").map { it.trim() }
                // With "Cable|10|m|twin" the parts are description "Cable", quantity 10.0, unit
                // "m" and specification "twin".
                val description = parts.getOrNull(0).orEmpty()
                if (description.isBlank()) return@forEach
                add(buildJsonObject {
                    put("description", JsonPrimitive(description))
                    // A missing or non-numeric quantity becomes 1.0, so "Fuse" alone gives
                    // quantity 1.0, unit "each" and an empty specification.
                    put("quantity", JsonPrimitive(parts.getOrNull(1)?.toDoubleOrNull() ?: 1.0))
                    put("unit", JsonPrimitive(parts.getOrNull(2).orEmpty().ifBlank { "each" }))
                    // Any parts after the fourth are ignored.
                    put("specification", JsonPrimitive(parts.getOrNull(3).orEmpty()))
                })
            }
    }
