/*
 * Runs the team leader's working day on one screen. WorkdayScreen builds a single WorkdayState per
 * engine, seeded from the saved day, and hands it to every tab and view. It also registers the
 * activity-result launchers. Their results go through AttachPickedMedia and addAttachmentTo, which
 * file each stored media id under the target set before launch and then persist the day through
 * saveWorkday. While an earlier day still owes accommodation, only that card is drawn. Otherwise
 * the screen shows the selected tab's content, a bottom tab row and, when needed, a location
 * disclosure overlay. Batch photos chain through a nonce that relaunches the camera.
 */
package com.velroto.android

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import com.velroto.android.data.ActiveWorkdayState
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.ChecklistCompletionStore
import com.velroto.android.data.ChecklistTemplate
import com.velroto.android.data.LocalRecordStore
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.PendingAccommodationStore
import com.velroto.android.data.PhotoStore
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerDirectory
import com.velroto.android.data.WorkerProjectContext
import com.velroto.android.data.WorkerTimelineDestinationType
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.domain.DailyWorkRecord
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json

/**
 * The running day's shared state, in one place the views reach: the stores, the fields that
 * syncAfterEvent saves with the day, and the forms of the shell's views. A restarted app seeds it
 * from the saved day.
 */
internal class WorkdayState(
    val engine: WorkdayEngine,
    // Replaced on each draw, so a refreshed job schedule reaches the views.
    var directory: WorkerDirectory,
    val workerSecret: String,
    val ctx: Context,
    val scope: CoroutineScope,
) {
    /**
     * Properties initialise in declaration order, so activeStore has to be built before restored
     * reads from it below. SyncManager is given the same store and photoStore instances that the
     * rest of the state uses.
     */
    val activeStore = ActiveWorkdayStore(ctx)
    val store = LocalRecordStore(ctx)
    val photoStore = PhotoStore(ctx)
    val syncManager = SyncManager(ctx, store, photoStore)
    val pendingAccommodationStore = PendingAccommodationStore(ctx)
    val locationProvider = LocationProvider(ctx)
    /**
     * Read once, when the state is built. When no day is saved it is null, and every restored
     * field below falls back to its default.
     */
    private val restored: ActiveWorkdayState? = activeStore.getActiveWorkday()

    /** The record's day in the phone's time zone, yyyy-MM-dd. */
    val workDate: String = Instant.ofEpochMilli(engine.record.dateMillis).atZone(ZoneId.systemDefault()).toLocalDate().toString()

    /**
     * A saved name that no longer matches a WorkdayView makes valueOf throw. runCatching turns
     * that into null, so the screen opens on HOME. For example, "JOB" restores to JOB, while an
     * unknown or empty name gives HOME.
     */
    val currentView = mutableStateOf(restored?.let { runCatching { WorkdayView.valueOf(it.currentView) }.getOrNull() } ?: WorkdayView.HOME)
    /**
     * Same fallback as currentView: an unmatched saved tab name opens WORKFLOW.
     */
    val selectedWorkdayTab = mutableStateOf(restored?.let { runCatching { WorkdayTab.valueOf(it.selectedTab) }.getOrNull() } ?: WorkdayTab.WORKFLOW)
    val refresh = mutableStateOf(0)
    val error = mutableStateOf("")
    val locationCaptureInProgress = mutableStateOf(false)

    // Job form and job media, saved with the day.
    val selectedJobId = mutableStateOf(restored?.jobSelectedJobId.orEmpty())
    val jobId = mutableStateOf(restored?.jobId.orEmpty())
    val jobClient = mutableStateOf(restored?.jobClientName.orEmpty())
    val jobSite = mutableStateOf(restored?.jobSiteName.orEmpty())
    val jobDesc = mutableStateOf(restored?.jobDescription.orEmpty())
    /**
     * Matched by enum name. With no saved day the name is null, nothing matches, and the status
     * starts as complete.
     */
    val jobStatus = mutableStateOf(JobStatus.entries.firstOrNull { it.name == restored?.jobStatus } ?: JobStatus.complete)
    /**
     * The saved id lists and maps are spread into Compose state collections, so the views redraw
     * when items are added or removed.
     */
    val jobBeforePhotoIds = mutableStateListOf(*restored?.jobBeforePhotoIds.orEmpty().toTypedArray())
    val jobAfterPhotoIds = mutableStateListOf(*restored?.jobAfterPhotoIds.orEmpty().toTypedArray())
    val jobCardScanIds = mutableStateListOf(*restored?.jobCardPhotoIds.orEmpty().toTypedArray())
    val jobCardFieldValues = mutableStateMapOf(*restored?.jobCardFieldValues.orEmpty().toList().toTypedArray())
    val jobCardChecklistValues = mutableStateMapOf(*restored?.jobCardChecklistValues.orEmpty().toList().toTypedArray())
    val jobCardRowValues = mutableStateMapOf(*restored?.jobCardRowValues.orEmpty().toList().toTypedArray())
    val inspectionItems = mutableStateListOf<InspectionReportDraftItem>()

    // Workshop form, saved with the day.
    val workshopCategory = mutableStateOf(restored?.workshopCategory?.ifBlank { null } ?: "Fabrication")
    val workshopJob = mutableStateOf(restored?.workshopJobId.orEmpty())
    val workshopDesc = mutableStateOf(restored?.workshopDescription.orEmpty())
    /**
     * Unlike the other workshop fields, this one is never restored and always starts empty.
     */
    val workshopSelectedJobId = mutableStateOf("")

    // Where the next picked file, scan or photo goes, and the batch camera's run.
    val nextAttachmentTarget = mutableStateOf("")
    /**
     * The batch camera flow uses the next fields together. batchCameraTarget is where each shot is
     * filed, batchCameraRemaining counts the shots still to take, and each increment of
     * cameraLaunchNonce asks the LaunchedEffect in WorkdayScreen to open the camera again.
     */
    val batchCameraTarget = mutableStateOf("")
    val batchCameraRemaining = mutableStateOf(0)
    val cameraLaunchNonce = mutableStateOf(0)
    /**
     * Held as text for an input field, not as a number.
     */
    val cameraBatchSize = mutableStateOf("3")

    // Travel, supplier, fuel, meeting and vehicle forms.
    val travelStart = mutableStateOf(engine.rollingMileage?.toString().orEmpty())
    val travelEnd = mutableStateOf("")
    val supplierName = mutableStateOf("")
    val purchaseOutcome = mutableStateOf("Purchase")
    val supplierAmount = mutableStateOf("")
    val supplierWhat = mutableStateOf("")
    val supplierNoPurchaseReason = mutableStateOf("")
    val supplierJobId = mutableStateOf("")
    val supplierReceiptIds = mutableStateListOf<String>()
    val fuelLiters = mutableStateOf("")
    val oilLiters = mutableStateOf("")
    val fuelCost = mutableStateOf("")
    val fuelPricePerUnit = mutableStateOf("")
    val fuelStation = mutableStateOf("")
    val fuelUsageTarget = mutableStateOf("vehicle")
    val fuelUsageLabel = mutableStateOf("")
    val fuelReceiptIds = mutableStateListOf<String>()
    val privateDesc = mutableStateOf("")
    val privateTask = mutableStateOf("")
    val privateNotes = mutableStateOf("")
    val vehicleChangeId = mutableStateOf("")
    val vehicleChangeMileage = mutableStateOf("")
    val vehicleChangeReason = mutableStateOf("")

    // End of day, and the accommodation an earlier day still owes.
    val endMileage = mutableStateOf("")
    val endNotes = mutableStateOf("")
    val stayingAtAccommodation = mutableStateOf(false)
    val completingDay = mutableStateOf(false)
    /**
     * Loaded for this employee when the state is built. While it is non-null, WorkdayScreen shows
     * only the accommodation card.
     */
    val pendingAccommodation = mutableStateOf(pendingAccommodationStore.load(engine.record.employeeId))
    val accommodationReceiptIds = mutableStateListOf<String>()
    val accommodationName = mutableStateOf("")
    val accommodationLocation = mutableStateOf("")
    val accommodationAmount = mutableStateOf("")
    val subsistenceAmount = mutableStateOf("")
    val accommodationError = mutableStateOf("")

    // Phase-location consent.
    val locationPermissionGranted = mutableStateOf(locationProvider.hasPermission())
    /**
     * The disclosure starts open exactly when location permission is missing at construction.
     */
    val showLocationDisclosure = mutableStateOf(!locationPermissionGranted.value)

    // Job views: work type, the picked visit and subtask with its answers and blocker, the
    // checked project context, additional work, "start another" mode and the signature being
    // drawn. A running job's visit, subtask and context come back from the engine.
    val selectedWorkType = mutableStateOf("Job")
    /**
     * Seeded from the engine's running job, with an empty string meaning no visit or subtask.
     */
    val selectedScheduleId = mutableStateOf(engine.currentJobScheduleId.orEmpty())
    val selectedSubtaskId = mutableStateOf(engine.currentJobSubtaskId.orEmpty())
    val subtaskChecklistValues = mutableStateMapOf<String, Boolean>()
    val subtaskEvidenceValues = mutableStateMapOf<String, String>()
    val subtaskMarkedBlocked = mutableStateOf(false)
    val subtaskBlockReason = mutableStateOf("")
    val subtaskCanContinue = mutableStateOf(false)
    val subtaskBusy = mutableStateOf(false)
    val subtaskMessage = mutableStateOf("")
    /**
     * The engine keeps the project context as JSON. Missing or undecodable JSON leaves no active
     * context instead of throwing.
     */
    val activeProjectContext = mutableStateOf(
        engine.currentJobProjectContextJson?.let { runCatching { Json.decodeFromString(WorkerProjectContext.serializer(), it) }.getOrNull() },
    )
    val jobStartingAnother = mutableStateOf(false)
    val additionalWorkOpen = mutableStateOf(false)
    val additionalWorkTitle = mutableStateOf("")
    val additionalWorkDescription = mutableStateOf("")
    val additionalWorkDisposition = mutableStateOf("minor_included")
    val signatureTarget = mutableStateOf<Pair<String, String>?>(null)

    // Assistance tab: the team on the timeline, the drop-off, transfer and join forms, and
    // the task delegation form. A code holder at null means none.
    val assistantTeamBusyCode = mutableStateOf<String?>(null)
    val workerTimelineSupported = mutableStateOf(false)
    val workerTimelineStates = mutableStateOf<Map<String, WorkerTimelineState>>(emptyMap())
    /**
     * Built from the record's assistant ids. Converting to a set collapses duplicates.
     */
    val workingWithAssistantCodes = mutableStateOf(engine.record.assistantIds.toSet())
    val dropOffAssistantCode = mutableStateOf<String?>(null)
    val dropOffDestination = mutableStateOf(WorkerTimelineDestinationType.WORKSHOP)
    /**
     * Starts with the label for the default destination, WORKSHOP.
     */
    val dropOffDestinationLabel = mutableStateOf(defaultTimelineDestinationLabel(WorkerTimelineDestinationType.WORKSHOP))
    val dropOffReason = mutableStateOf("")
    val transferAssistantCode = mutableStateOf<String?>(null)
    val transferTargetLeaderCode = mutableStateOf("")
    val transferReason = mutableStateOf("")
    val ownJoinTargetLeaderCode = mutableStateOf("")
    val ownJoinBusy = mutableStateOf(false)
    val teamMessage = mutableStateOf("")
    val delegationSelectedAssistants = mutableStateOf<Set<String>>(emptySet())
    val delegationJobId = mutableStateOf("")
    val delegationTitle = mutableStateOf("")
    val delegationInstructions = mutableStateOf("")
    val delegationPriority = mutableStateOf("normal")
    val delegationTaskType = mutableStateOf("general")
    val delegationMessage = mutableStateOf("")
    val delegationSaving = mutableStateOf(false)

    // Inspection views: the inspection report started from the job (its work type is the job
    // view's selectedWorkType).
    val inspectionStartedAt = mutableStateOf(0L)
    val inspectionStartLocation = mutableStateOf<LatLng?>(null)
    val inspectionRunning = mutableStateOf(false)
    val inspectionReportTitle = mutableStateOf("")
    val inspectionPurpose = mutableStateOf("")
    val inspectionInspectorName = mutableStateOf("")
    val inspectionReportSummary = mutableStateOf("")

    // Checklists tab: the workflow checklists due today and the reminder to do them.
    val checklistCompletionStore = ChecklistCompletionStore(ctx)
    val workflowChecklists = mutableStateOf<List<ChecklistTemplate>>(emptyList())
    val activeWorkflowChecklist = mutableStateOf<ChecklistTemplate?>(null)
    val workflowChecklistLoading = mutableStateOf(false)
    val workflowChecklistMessage = mutableStateOf("")
    val showChecklistReminder = mutableStateOf(false)
}

/** The activity-result launchers of the workday; their results are routed by nextAttachmentTarget. */
internal class WorkdayLaunchers(
    val documentScanLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    val attachmentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    val documentLauncher: ManagedActivityResultLauncher<String, List<Uri>>,
    val cameraLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    val locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
)

/** Stores picked files or scan pages and files each under [target]; the day is then saved with them. */
internal class AttachPickedMedia(private val s: WorkdayState) : (List<Uri>, String) -> Unit {
    /**
     * Each URI is stored and filed separately. A URI that fails to store sets the shared error
     * message and the loop carries on with the rest. An empty list does nothing and saves nothing.
     */
    override fun invoke(uris: List<Uri>, target: String) {
        uris.forEach { uri ->
            val mediaId = s.photoStore.saveFromUri(uri)
            if (mediaId == null) {
                s.error.value = "The file could not be saved on this phone."
            } else {
                // The day is saved once per filed item, not once per batch.
                addAttachmentTo(s, target, mediaId)
            }
        }
    }
}

/**
 * Passes every candidate list to addAttachmentToCurrentTarget, which chooses among them by target.
 * Saving afterwards records the job media lists as that call leaves them.
 */
internal fun addAttachmentTo(s: WorkdayState, target: String, mediaId: String) {
    addAttachmentToCurrentTarget(
        s.inspectionItems, s.syncManager, s.engine, s.scope, s.supplierReceiptIds, s.fuelReceiptIds,
        s.accommodationReceiptIds, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobCardScanIds, s.error, target, mediaId,
    )
    saveWorkday(s)
}

/** saveActiveWorkdayState with the shared state's holders. */
internal fun saveWorkday(s: WorkdayState) = saveActiveWorkdayState(
    s.engine, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobCardScanIds, s.jobCardFieldValues,
    s.jobCardChecklistValues, s.jobCardRowValues, s.currentView, s.selectedWorkdayTab, s.selectedJobId,
    s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory, s.workshopJob, s.workshopDesc,
)

/**
 * The team leader's running day: the tabs of WorkdayTab, the WORKFLOW tab showing the views of
 * WorkdayView. An accommodation an earlier day still owes blocks everything until it is saved.
 */
@Composable
internal fun WorkdayScreen(
    engine: WorkdayEngine,
    directory: WorkerDirectory,
    workerSecret: String,
    directoryLoading: Boolean,
    onRefreshDirectory: () -> Unit,
    onContinueAsAssistant: () -> Unit,
    onLogout: () -> Unit,
    onDayClosed: (String, DailyWorkRecord) -> Unit,
) {
    // Context and scope come from the first composition that builds the state, because the state
    // is remembered.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on engine, so the state survives recompositions but is rebuilt, and re-read from the
    // stores, when a different engine instance arrives.
    val s = remember(engine) { WorkdayState(engine, directory, workerSecret, ctx, scope) }
    // A plain var, so assigning it does not trigger a redraw by itself. Views pick up the new
    // directory the next time they draw.
    s.directory = directory
    val attach = remember(s) { AttachPickedMedia(s) }
    // The holder is rebuilt on each draw, but each launcher is remembered. Every callback reads
    // nextAttachmentTarget when the result arrives, so the target set just before launch decides
    // where the media goes.
    val l = WorkdayLaunchers(
        documentScanLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK is handled, so a cancelled scan files nothing. A result with no
                // pages turns into an empty list, which attach ignores.
                val pages = GmsDocumentScanningResult.fromActivityResultIntent(result.data)?.pages.orEmpty().map { it.imageUri }
                attach(pages, s.nextAttachmentTarget.value)
            }
        },
        attachmentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) attach(listOf(uri), s.nextAttachmentTarget.value)
        },
        documentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
            attach(uris, s.nextAttachmentTarget.value)
        },
        cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
            val mediaId = bitmap?.let(s.photoStore::saveBitmap)
            // A cancelled or failed shot ends the batch.
            if (mediaId == null) {
                // Setting the counter to zero also stops any pending relaunch, because the
                // LaunchedEffect checks it.
                s.batchCameraRemaining.value = 0
            } else {
                addAttachmentTo(s, s.batchCameraTarget.value, mediaId)
                // With a batch of 3, the first shot leaves 2 and bumps the nonce, which relaunches
                // the camera. The second shot leaves 1 and bumps again. The third leaves 0 with no
                // bump, so the batch ends.
                s.batchCameraRemaining.value -= 1
                if (s.batchCameraRemaining.value > 0) s.cameraLaunchNonce.value += 1
            }
        },
        locationPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // The returned grant map is ignored. The flag is re-read from the provider, so it
            // matches the permission the phone actually holds.
            s.locationPermissionGranted.value = s.locationProvider.hasPermission()
        },
    )
    // Keyed on the nonce, so each bump runs the effect once. The nonce starts at 0, so the first
    // composition never opens the camera. The remaining check stops a relaunch after the batch was
    // ended.
    LaunchedEffect(s.cameraLaunchNonce.value) {
        if (s.cameraLaunchNonce.value > 0 && s.batchCameraRemaining.value > 0) l.cameraLauncher.launch(null)
    }
    // Read here so every engine change redraws the screen.
    s.refresh.value

    // The launchers and the LaunchedEffect are set up above this point because the card uses the
    // scan and attachment launchers.
    val pending = s.pendingAccommodation.value
    if (pending != null) {
        Column(Modifier.fillMaxSize().background(Color.White).padding(top = 32.dp)) {
            AccommodationCard(
                pending, directory, s.accommodationReceiptIds, s.accommodationError, s.accommodationName,
                s.accommodationLocation, s.accommodationAmount, s.subsistenceAmount, s.nextAttachmentTarget, ctx, s.error,
                l.documentScanLauncher, l.attachmentLauncher, engine, s.store, s.pendingAccommodationStore, scope,
                s.pendingAccommodation, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobCardScanIds,
                s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues, s.currentView, s.selectedWorkdayTab,
                s.selectedJobId, s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory,
                s.workshopJob, s.workshopDesc, s.syncManager, s.refresh,
            )
        }
        // Returning here skips the tabs, the tab row and the disclosure overlay. Once
        // pendingAccommodation becomes null, the next draw shows the normal screen.
        return
    }
    // The overlay is drawn after the column inside this Box, so it sits on top of the tabs and
    // catches touches while it is open.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            WorkdayChecklistReminder(s)
            // The weight gives the tab content all the height left over, which keeps the tab row
            // pinned at the bottom.
            Box(Modifier.weight(1f)) {
                // WORKFLOW switches again on currentView. Related views share one composable: the
                // three job views go to WorkdayJobViews and the three inspection views to
                // WorkdayInspectionViews.
                when (s.selectedWorkdayTab.value) {
                    WorkdayTab.CHECKLISTS -> WorkdayChecklistsTab(s, l)
                    WorkdayTab.WORKFLOW -> when (s.currentView.value) {
                        WorkdayView.HOME -> WorkdayHomeView(s, directoryLoading, onRefreshDirectory, onLogout)
                        WorkdayView.TRAVEL -> WorkdayTravelView(s)
                        WorkdayView.WORKSHOP -> WorkdayWorkshopView(s)
                        WorkdayView.SUPPLIER -> WorkdaySupplierView(s, l)
                        WorkdayView.FUEL -> WorkdayFuelView(s, l)
                        WorkdayView.MEETING -> WorkdayMeetingView(s)
                        WorkdayView.VEHICLE -> WorkdayVehicleView(s)
                        WorkdayView.END_DAY -> WorkdayEndDayView(s, onDayClosed)
                        // JOB, JOB_PHOTOS and JOB_CARD all go to WorkdayJobViews, which must tell
                        // them apart through s.currentView.
                        WorkdayView.JOB, WorkdayView.JOB_PHOTOS, WorkdayView.JOB_CARD -> WorkdayJobViews(s, l)
                        WorkdayView.INSPECTION, WorkdayView.JOB_INSPECTIONS, WorkdayView.SITE_QC_MATERIALS -> WorkdayInspectionViews(s, l)
                    }
                    WorkdayTab.ASSISTANCE -> WorkdayAssistanceTab(s, l, onContinueAsAssistant)
                    WorkdayTab.MESSAGES -> WorkdayMessagesTab(s)
                }
            }
            Row(Modifier.fillMaxWidth().background(Color.White), verticalAlignment = Alignment.CenterVertically) {
                // One equal-width button per WorkdayTab entry, in enum order. The selected tab is
                // drawn in DDModernBlue.
                WorkdayTab.entries.forEach { tab ->
                    TextButton(onClick = { s.selectedWorkdayTab.value = tab }, modifier = Modifier.weight(1f), contentPadding = PaddingValues(4.dp)) {
                        // The label is the enum name in lower case with its first letter
                        // capitalised, for example CHECKLISTS becomes "Checklists".
                        Text(
                            tab.name.lowercase().replaceFirstChar { it.uppercase() },
                            color = if (s.selectedWorkdayTab.value == tab) DDModernBlue else DDModernSlate,
                            fontWeight = FontWeight.Bold,
                            fontSize = 12.sp,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
        // Shown while showLocationDisclosure is true, which at start means permission was missing.
        if (s.showLocationDisclosure.value) {
            // Scrolls, so the buttons stay reachable on a small screen.
            Box(Modifier.fillMaxSize().background(Color(0x99000000)).verticalScroll(rememberScrollState()).padding(24.dp), contentAlignment = Alignment.Center) {
                // PhaseLocationDisclosureContent returns content that is invoked with the Card's
                // column scope as receiver. It is handed the day's saved holders along with the
                // permission launcher and flags.
                Card { PhaseLocationDisclosureContent(
                    s.showLocationDisclosure, l.locationPermissionLauncher, s.locationProvider, s.locationPermissionGranted,
                    engine, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobCardScanIds, s.jobCardFieldValues,
                    s.jobCardChecklistValues, s.jobCardRowValues, s.currentView, s.selectedWorkdayTab, s.selectedJobId,
                    s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory, s.workshopJob,
                    s.workshopDesc, s.error,
                )(this) }
            }
        }
    }
}
