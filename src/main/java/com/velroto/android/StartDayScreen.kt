/*
 * Starts a team leader's workday. StartDayScreen gathers the employee, vehicle, start mileage and
 * assistants, uploads earlier days still waiting, and shows the worker's timeline status. When
 * assistantStartPromptCodes and pendingTeamLeaderSeed are filled, a prompt is drawn whose buttons
 * resolve them through StartDayScreenStartAssistants or StartDayScreenCancel. Opening the day
 * follows a fixed order: claim the assistants, then the timeline transition in beginTeamLeaderDay,
 * then the engine, the queued start event and the saved active day. engine is set only at the very
 * end. A failure at the claim or timeline step stops everything after it.
 */
package com.velroto.android

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.velroto.android.data.ActiveWorkdayState
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.AssistantTeamClaimRequest
import com.velroto.android.data.LocalRecordStore
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.PhotoStore
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerDirectory
import com.velroto.android.data.WorkerPersonProfile
import com.velroto.android.data.WorkerTimelineLocation
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.data.WorkerTimelineTransitionRequest
import com.velroto.android.data.WorkerTimelineTransitionType
import com.velroto.android.domain.DailyWorkRecord
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** An assistant as the directory's display mode wants it: full name, or the code. */
internal fun startDayScreenAssistantLabel(
    assistantProfilesForSelection: List<WorkerPersonProfile>,
    showNames: Boolean,
    assistantId: String,
): String {
    // Matches the code ignoring case, so "a7" finds the profile coded "A7".
    val profile = assistantProfilesForSelection.firstOrNull { it.code.equals(assistantId, ignoreCase = true) }
    // Uses the full name only when the directory shows names and a profile was found; otherwise
    // the code is returned as given. trim drops the space when a name part is empty, e.g. "Ann"
    // plus "" gives "Ann".
    return if (showNames && profile != null) "${profile.firstName} ${profile.lastName}".trim() else assistantId
}

/**
 * Opens the leader's day: the timeline (as leading) first, whose refusal stops the start; then the
 * engine, the queued start event and the saved day that a restart resumes.
 */
internal suspend fun beginTeamLeaderDay(
    ctx: Context,
    syncManager: SyncManager,
    selfTimelineSupported: MutableState<Boolean>,
    selfTimelineState: MutableState<WorkerTimelineState?>,
    syncStatusMessage: MutableState<String>,
    workerSecret: String,
    engine: MutableState<WorkdayEngine?>,
    seed: DailyWorkRecord,
    startedAtMillis: Long,
    location: LatLng?,
) {
    // An assistant who switched to leading has the timeline open already; only the local day is
    // missing.
    if (selfTimelineSupported.value && readPref(ctx, "velroto_timeline_leading_needs_local_workday") != "true") {
        // ISO-8601 UTC text, used both as the transition time and as the location's timestamp.
        val occurredAt = Instant.ofEpochMilli(startedAtMillis).toString()
        val transition = withContext(Dispatchers.IO) {
            // Sends START_LEADING against the last known revision, which is null when no state is
            // known. The idempotency key is built from the day id, so retrying the same day
            // repeats the same key. A missing fix goes out with null coordinates and source
            // "missing".
            WorkerAuthService.transitionWorkerTimeline(
                workerSecret,
                WorkerTimelineTransitionRequest(
                    employeeId = seed.employeeId.trim().uppercase(),
                    transitionType = WorkerTimelineTransitionType.START_LEADING,
                    occurredAt = occurredAt,
                    expectedRevision = selfTimelineState.value?.revision,
                    idempotencyKey = "android-leader-day:${seed.id}:start_leading",
                    leaderWorkdayId = seed.id,
                    location = WorkerTimelineLocation(location?.lat, location?.lng, null, occurredAt, if (location == null) "missing" else "gps"),
                    client = WorkerAuthService.workerTimelineClient(),
                ),
            )
        }
        // On failure, the message is shown and the function returns before any local change: no
        // engine, no queued event, no saved day. On success, the returned state replaces the old
        // one.
        selfTimelineState.value = transition.getOrElse {
            syncStatusMessage.value = it.message ?: "The employee timeline did not accept the start. Try again."
            return
        }
    }
    // Reached after the transition succeeds or is skipped. Writing an empty string means the
    // "true" check above takes the transition path again next time.
    writePref(ctx, "velroto_timeline_leading_needs_local_workday", "")
    // The engine starts from the seed with the start location attached, whatever fix (or null) was
    // passed in.
    val started = WorkdayEngine(seed.copy(dayStartLocation = location))
    // The queued event takes its record and phase from the new engine, so it matches the engine's
    // starting state.
    syncManager.queueWorkdayEvent(
        started.record,
        eventType = "start_day",
        phase = started.phase.name,
        extraPayload = workdayStartPayload("team_leader", startedAtMillis, location, seed.startMileage),
    )
    // Saves what a restart needs to resume the day. A null vehicle is stored as "" and a null
    // start mileage as 0.0.
    ActiveWorkdayStore(ctx).save(
        ActiveWorkdayState(
            employeeId = seed.employeeId,
            vehicleId = seed.vehicleId.orEmpty(),
            assistantIds = seed.assistantIds,
            startMileage = seed.startMileage ?: 0.0,
            phase = started.phase,
            engineSnapshot = started.makeSnapshot(),
        ),
    )
    // StartDayScreen reads this pref to preselect the vehicle the next time it opens.
    writePref(ctx, "velroto_vehicle_id", seed.vehicleId.orEmpty())
    syncStatusMessage.value = ""
    // Set last, so whoever observes engine only sees a day whose start has already been queued and
    // saved.
    engine.value = started
}

/** Attaches the chosen assistants to this leader for the day, then opens the day. */
internal suspend fun startDayScreenClaimAndBeginTeamLeaderDay(
    ctx: Context,
    selfTimelineSupported: MutableState<Boolean>,
    selfTimelineState: MutableState<WorkerTimelineState?>,
    checkingAssistantStarts: MutableState<Boolean>,
    syncStatusMessage: MutableState<String>,
    workerSecret: String,
    syncManager: SyncManager,
    engine: MutableState<WorkdayEngine?>,
    seed: DailyWorkRecord,
    startedAtMillis: Long,
    location: LatLng?,
) {
    // Stays true for the whole claim, and is reset whatever the outcome. beginTeamLeaderDay does
    // not touch this flag.
    checkingAssistantStarts.value = true
    // workDate is the seed's calendar day in the device's time zone, in LocalDate's yyyy-MM-dd
    // form. attachedAt is the start instant in UTC.
    val claim = withContext(Dispatchers.IO) {
        WorkerAuthService.claimAssistantTeam(
            workerSecret,
            AssistantTeamClaimRequest(
                assistantIds = seed.assistantIds,
                requestedTeamLeaderId = seed.employeeId,
                workDate = Instant.ofEpochMilli(seed.dateMillis).atZone(ZoneId.systemDefault()).toLocalDate().toString(),
                leaderWorkdayId = seed.id,
                attachedAt = Instant.ofEpochMilli(startedAtMillis).toString(),
            ),
        )
    }
    checkingAssistantStarts.value = false
    // A refused claim stops the start, and beginTeamLeaderDay is never called.
    claim.onFailure {
        syncStatusMessage.value = it.message ?: "Could not attach the assistants. Check signal and try again."
        return
    }
    // Runs only after the assistants were attached, so the leader's timeline and local day never
    // open without them.
    beginTeamLeaderDay(ctx, syncManager, selfTimelineSupported, selfTimelineState, syncStatusMessage, workerSecret, engine, seed, startedAtMillis, location)
}

/**
 * Starts the day of each assistant who had not started (queued as that assistant's start event,
 * with the leader's vehicle), then the leader's own day with them attached.
 */
internal class StartDayScreenStartAssistants(
    private val scope: CoroutineScope,
    private val startLocationProvider: LocationProvider,
    private val assistantStartPromptCodes: MutableState<List<String>>,
    private val syncManager: SyncManager,
    private val vehicleId: MutableState<String>,
    private val employeeId: MutableState<String>,
    private val pendingTeamLeaderSeed: MutableState<DailyWorkRecord?>,
    private val ctx: Context,
    private val selfTimelineSupported: MutableState<Boolean>,
    private val selfTimelineState: MutableState<WorkerTimelineState?>,
    private val checkingAssistantStarts: MutableState<Boolean>,
    private val syncStatusMessage: MutableState<String>,
    private val workerSecret: String,
    private val engine: MutableState<WorkdayEngine?>,
) : () -> Unit {
    /**
     * Tied to the prompt's confirm action, which works on the seed and codes that were held back.
     */
    override fun invoke() {
        // Does nothing when no day is held, so a second tap after the first has cleared the seed
        // is ignored.
        val seed = pendingTeamLeaderSeed.value ?: return
        val codes = assistantStartPromptCodes.value
        // Clearing both before launching closes the prompt at once; the codes were already copied
        // into codes.
        assistantStartPromptCodes.value = emptyList()
        pendingTeamLeaderSeed.value = null
        // Shows the checking state on the Start button until the claim finishes.
        checkingAssistantStarts.value = true
        scope.launch {
            // One timestamp serves every assistant. Each record id becomes "ASST:<code>:<now>",
            // for example "ASST:A7:1000" for code A7 at 1000 ms.
            val now = System.currentTimeMillis()
            // One location lookup, possibly null, shared by all assistant events and the leader's
            // day.
            val gps = currentLatLngWithShortWait(startLocationProvider)
            // Each assistant gets a start event with the leader's vehicle and a
            // workingWithTeamLeaderId set to the selected employee.
            codes.forEach { code ->
                syncManager.queueWorkdayEvent(
                    DailyWorkRecord(id = "ASST:$code:$now", employeeId = code, dateMillis = now, vehicleId = vehicleId.value, dayStartLocation = gps),
                    eventType = "start",
                    phase = "start",
                    extraPayload = workdayStartPayload("assistant", now, gps, null, mapOf("workingWithTeamLeaderId" to employeeId.value)),
                )
            }
            // The leader's day keeps the seed's dateMillis rather than this coroutine's now.
            startDayScreenClaimAndBegin(
                seed, seed.dateMillis, gps, ctx, selfTimelineSupported, selfTimelineState, checkingAssistantStarts,
                syncStatusMessage, workerSecret, syncManager, engine,
            )
        }
    }
}

/** Closes the assistant prompt; the held day is dropped and nothing starts. */
internal class StartDayScreenCancel(
    private val assistantStartPromptCodes: MutableState<List<String>>,
    private val pendingTeamLeaderSeed: MutableState<DailyWorkRecord?>,
) : () -> Unit {
    /**
     * Clearing the codes hides the prompt, and clearing the seed makes a later confirm do nothing.
     */
    override fun invoke() {
        assistantStartPromptCodes.value = emptyList()
        pendingTeamLeaderSeed.value = null
    }
}

/**
 * The team leader's start of day: employee, vehicle, start mileage and assistants, with the
 * upload of earlier days and the worker's timeline status. Starting sets [engine].
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun StartDayScreen(
    directory: WorkerDirectory,
    workerSecret: String,
    employeeCode: String,
    directoryLoading: Boolean,
    onRefreshDirectory: () -> Unit,
    onLogout: () -> Unit,
    engine: MutableState<WorkdayEngine?>,
    message: String,
) {
    // The same context feeds the stores, the location provider and all the prefs reads and writes.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Created once per composition, so the pending count, the sync and the start all use the same
    // manager.
    val syncManager = remember { SyncManager(ctx, LocalRecordStore(ctx), PhotoStore(ctx)) }
    val startLocationProvider = remember { LocationProvider(ctx) }
    val employeeId = remember { mutableStateOf(employeeCode) }
    // Preselects the vehicle saved by the last successful start.
    val vehicleId = remember { mutableStateOf(readPref(ctx, "velroto_vehicle_id")) }
    val startMileage = remember { mutableStateOf("") }
    val selectedAssistants = remember { mutableStateListOf<String>() }
    val checkingAssistantStarts = remember { mutableStateOf(false) }
    // message only seeds the initial value; later changes to the parameter are not picked up.
    val syncStatusMessage = remember { mutableStateOf(message) }
    val selfTimelineSupported = remember { mutableStateOf(false) }
    val selfTimelineState = remember { mutableStateOf<WorkerTimelineState?>(null) }
    val pendingTeamLeaderSeed = remember { mutableStateOf<DailyWorkRecord?>(null) }
    val assistantStartPromptCodes = remember { mutableStateOf<List<String>>(emptyList()) }
    // Read synchronously on first composition, then refreshed on resume and by each sync.
    val pendingSyncCount = remember { mutableStateOf(syncManager.pendingSyncCount(employeeCode.trim())) }
    val syncingPending = remember { mutableStateOf(false) }
    // Any display mode other than "names" shows assistant codes.
    val showNames = directory.displayMode == "names"

    // Keyed on Unit, so it runs once each time the screen enters composition.
    LaunchedEffect(Unit) {
        // If the fetch fails, selfTimelineSupported stays false, so beginTeamLeaderDay skips the
        // timeline transition and the status line stays hidden.
        withContext(Dispatchers.IO) { fetchSelfTimelineStatus(workerSecret, employeeCode) }.onSuccess { fetch ->
            selfTimelineSupported.value = fetch.supported
            // Picks this employee's entry ignoring case; it stays null when there is none.
            selfTimelineState.value = fetch.response.states.firstOrNull { it.employeeId.equals(employeeCode.trim(), ignoreCase = true) }
        }
        // Days that ended without reaching the server go up before a new one starts.
        if (pendingSyncCount.value > 0) {
            syncingPending.value = true
            syncPendingRecordsForStart(syncManager, employeeCode.trim(), pendingSyncCount, syncStatusMessage, syncingPending)
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Recounts pending days on every resume, e.g. after returning from another app.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) pendingSyncCount.value = syncManager.pendingSyncCount(employeeCode.trim())
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The owner and observer are handed to the disposable that this effect returns.
        StartDayLifecycleDisposable(lifecycleOwner, observer)
    }

    Box(Modifier.fillMaxSize()) {
        // The business name is read from prefs on each recomposition.
        AppSurface("Start Day", readPref(ctx, "velroto_business_name")) {
            SectionCard("Start Day") {
                CodeDropdown(
                    "Employee",
                    directory.employeeProfiles.map { "${it.firstName} ${it.lastName} (${it.code})" to it.code },
                    employeeId.value,
                ) { employeeId.value = it }
                CodeDropdown(
                    "Vehicle",
                    directory.vehicleProfiles.map { "${it.code} · ${it.carType} (${it.registrationNumber})" to it.code },
                    vehicleId.value,
                ) { vehicleId.value = it }
                DDWorkflowTextField(startMileage.value, { startMileage.value = it }, "Start mileage (km)")
                // The assistant chips are omitted when the directory has no assistants.
                if (directory.assistantProfiles.isNotEmpty()) {
                    Text("Assistants", color = DDModernNavy, fontWeight = FontWeight.Black)
                    FlowRow {
                        // Each chip toggles its code: remove returns false when the code is
                        // absent, and it is then added.
                        directory.assistantProfiles.forEach { profile ->
                            FilterChip(
                                selected = profile.code in selectedAssistants,
                                onClick = { if (!selectedAssistants.remove(profile.code)) selectedAssistants.add(profile.code) },
                                label = { Text(startDayScreenAssistantLabel(directory.assistantProfiles, showNames, profile.code)) },
                                modifier = Modifier.padding(end = 8.dp),
                            )
                        }
                    }
                }
                // The checking flag drives both the label and the enabled state, so a start cannot
                // be triggered twice.
                PrimaryActionButton(
                    text = if (checkingAssistantStarts.value) "Checking assistants..." else "Start Day",
                    enabled = !checkingAssistantStarts.value,
                ) {
                    // Set before the coroutine starts so the button disables at once, and any old
                    // status text is cleared.
                    checkingAssistantStarts.value = true
                    syncStatusMessage.value = ""
                    scope.launch {
                        startDayWithAssistants(
                            startLocationProvider, selectedAssistants, employeeId, vehicleId, startMileage, checkingAssistantStarts,
                            ctx, syncManager, selfTimelineSupported, selfTimelineState, syncStatusMessage, workerSecret, engine, scope,
                            directory.assistantProfiles, showNames, pendingTeamLeaderSeed, assistantStartPromptCodes,
                        )
                    }
                }
                if (syncStatusMessage.value.isNotBlank()) Text(syncStatusMessage.value, color = DDModernSlate, fontWeight = FontWeight.Bold)
                // The timeline line shows "Day not active" when no state was found for this
                // employee.
                if (selfTimelineSupported.value) {
                    Text("Timeline: ${selfTimelineState.value?.currentStatusLabel ?: "Day not active"}", color = DDMuted)
                }
            }
            // Shown only while some days are still waiting; it disappears once the count reaches
            // zero.
            if (pendingSyncCount.value > 0) {
                SectionCard("Earlier workdays") {
                    Text("${pendingSyncCount.value} workday(s) are waiting to upload.", color = DDModernSlate, fontWeight = FontWeight.Bold)
                    // Disabled while a sync runs, including the automatic one started on entry.
                    SecondaryActionButton(if (syncingPending.value) "Syncing..." else "Sync Now", enabled = !syncingPending.value) {
                        syncingPending.value = true
                        scope.launch { syncPendingRecordsForStart(syncManager, employeeCode.trim(), pendingSyncCount, syncStatusMessage, syncingPending) }
                    }
                }
            }
            // Disabled while the directory is loading; the label also follows directoryLoading.
            OutlinedButton(onClick = onRefreshDirectory, enabled = !directoryLoading, modifier = Modifier.fillMaxWidth()) {
                RefreshButtonLabel(directoryLoading)(this)
            }
            SecondaryActionButton("Log out", onClick = onLogout)
        }
        // Drawn over the opaque surface; the faint arc takes no touches.
        Canvas(Modifier.fillMaxSize(), onDraw = StartDayScreenCanvasDrawer)
        // The prompt shows while codes are waiting. It scrolls so a long list of assistants still
        // fits.
        if (assistantStartPromptCodes.value.isNotEmpty()) {
            Box(Modifier.fillMaxSize().background(Color(0x99000000)).verticalScroll(rememberScrollState()).padding(24.dp), contentAlignment = Alignment.Center) {
                Card {
                    StartDayScreenColumnContent(
                        assistantStartPromptCodes, scope, startLocationProvider, syncManager, vehicleId, employeeId,
                        pendingTeamLeaderSeed, ctx, selfTimelineSupported, selfTimelineState, checkingAssistantStarts,
                        syncStatusMessage, workerSecret, engine,
                    )
                }
            }
        }
    }
}
