/*
 * Turns the team leader's team actions into server writes and local state changes: working with or
 * releasing an assistant, dropping one off, transferring one to another leader, joining another
 * leader, and delegating a task. Each action first checks the screen's form state without
 * suspending. It then sets a busy flag, launches on the given scope, runs the network call on
 * Dispatchers.IO and clears the flag. On success it updates the timeline state map, the
 * working-with set and the engine's assistant list, then saves or syncs the day; on failure it
 * writes a message into error. The employee-timeline path is taken when the timeline is supported
 * and the assistant's timeline day is open; otherwise the plain team attachment is used.
 */
package com.velroto.android

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.LocalRecordStore
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerAssistantTaskCreateBody
import com.velroto.android.data.WorkerDirectory
import com.velroto.android.data.WorkerTimelineDestinationType
import com.velroto.android.data.WorkerTimelinePaidStatus
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.data.WorkerTimelineTransitionType
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** An assistant as the directory's display mode wants it, as on the start-day screen. */
internal fun assistantLabelForActiveDay(directory: WorkerDirectory, assistantCode: String): String =
    startDayScreenAssistantLabel(directory.assistantProfiles, directory.displayMode == "names", assistantCode)

/** The destination's name, as the drop-off choices show it. */
internal val WorkerTimelineDestinationType.label: String
    get() = when (this) {
        // The screen's State holders are shared with the caller and may change while a coroutine
        // waits, so the functions below read them either before launching or at a deliberate point
        // inside.
        WorkerTimelineDestinationType.WORKSHOP -> "Workshop"
        WorkerTimelineDestinationType.SITE -> "Another site"
        WorkerTimelineDestinationType.INDEPENDENT -> "Working independently"
        WorkerTimelineDestinationType.BREAK -> "Break"
        WorkerTimelineDestinationType.HOME -> "Home"
        WorkerTimelineDestinationType.OTHER -> "Other location"
    }

/** The display label a newly chosen destination starts with (the drop-off card's own wording). */
internal fun defaultTimelineDestinationLabel(destination: WorkerTimelineDestinationType): String = when (destination) {
    // Only BREAK and HOME get wording of their own here; for example SITE falls through to its
    // label, "Another site", while BREAK starts as "Unpaid break" rather than "Break".
    WorkerTimelineDestinationType.BREAK -> "Unpaid break"
    WorkerTimelineDestinationType.HOME -> "Home"
    else -> destination.label
}

/** A break is unpaid and home ends the day; every other destination is paid time. */
internal fun timelinePaidStatus(destination: WorkerTimelineDestinationType): WorkerTimelinePaidStatus = when (destination) {
    WorkerTimelineDestinationType.BREAK -> WorkerTimelinePaidStatus.UNPAID
    WorkerTimelineDestinationType.HOME -> WorkerTimelinePaidStatus.END_DAY
    else -> WorkerTimelinePaidStatus.PAID
}

/**
 * The assistant starts or stops working with this leader. On the timeline, working with him is a
 * join (or a fetch from where he was dropped off); letting go of an assistant whose timeline day
 * is open needs a destination, so the drop-off card opens instead. Without the timeline the team
 * attachment is claimed or released.
 */
internal fun setWorkingWithAssistant(
    scope: CoroutineScope,
    assistantTeamBusyCode: MutableState<String?>,
    workerTimelineSupported: MutableState<Boolean>,
    dropOffAssistantCode: MutableState<String?>,
    dropOffDestination: MutableState<WorkerTimelineDestinationType>,
    dropOffDestinationLabel: MutableState<String>,
    dropOffReason: MutableState<String>,
    locationProvider: LocationProvider,
    workerTimelineStates: MutableState<Map<String, WorkerTimelineState>>,
    workerSecret: String,
    engine: WorkdayEngine,
    workingWithAssistantCodes: MutableState<Set<String>>,
    activeStore: ActiveWorkdayStore,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    jobCardScanIds: SnapshotStateList<String>,
    jobCardFieldValues: SnapshotStateMap<String, String>,
    jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    jobCardRowValues: SnapshotStateMap<String, String>,
    currentView: MutableState<WorkdayView>,
    selectedWorkdayTab: MutableState<WorkdayTab>,
    selectedJobId: MutableState<String>,
    jobId: MutableState<String>,
    jobClient: MutableState<String>,
    jobSite: MutableState<String>,
    jobDesc: MutableState<String>,
    jobStatus: MutableState<JobStatus>,
    workshopCategory: MutableState<String>,
    workshopJob: MutableState<String>,
    workshopDesc: MutableState<String>,
    error: MutableState<String>,
    workDate: String,
    syncManager: SyncManager,
    refresh: MutableState<Int>,
    assistantCode: String,
    working: Boolean,
) {
    // Codes are trimmed and upper-cased so they match the keys of workerTimelineStates, which the
    // Assistance tab builds the same way; for example " ab12 " becomes "AB12".
    val cleanCode = assistantCode.trim().uppercase()
    val existing = workerTimelineStates.value[cleanCode]
    // Releasing an assistant whose timeline day is open makes no server call: it only fills the
    // drop-off form, and a non-null dropOffAssistantCode makes the tab show the drop-off dialog.
    // The form is reset to the workshop default with an empty reason, and the function returns
    // before any busy flag is set.
    if (!working && workerTimelineSupported.value && existing?.isDayOpen == true) {
        dropOffAssistantCode.value = cleanCode
        dropOffDestination.value = WorkerTimelineDestinationType.WORKSHOP
        dropOffDestinationLabel.value = defaultTimelineDestinationLabel(WorkerTimelineDestinationType.WORKSHOP)
        dropOffReason.value = ""
        return
    }
    // While this code is non-null the tab disables every team button, so only one team change runs
    // at a time.
    assistantTeamBusyCode.value = cleanCode
    error.value = ""
    scope.launch {
        val changedAt = Instant.now().toString()
        // Only joining uses the timeline here. Releasing reaches this point only when the timeline
        // is unsupported or the day is not open, and then goes through the claim-or-release path
        // like any join without the timeline.
        val result: Result<WorkerTimelineState?> = if (working && workerTimelineSupported.value) {
            // An assistant whose timeline state says he can be fetched, for example after an
            // earlier drop-off, is rejoined with FETCH_REJOIN; any other assistant, including one
            // with no state at all, gets JOIN_TEAM.
            val type = if (existing?.canBeFetched == true) WorkerTimelineTransitionType.FETCH_REJOIN else WorkerTimelineTransitionType.JOIN_TEAM
            val latLng = currentLatLngWithShortWait(locationProvider)
            withContext(Dispatchers.IO) { workdaySetWorkingWithAssistantResult(workerSecret, cleanCode, type, changedAt, existing, engine, latLng) }
        } else {
            // The claim-or-release result carries no timeline state, so it is mapped to null to
            // give both branches one type; on success the null then leaves the states map
            // untouched.
            withContext(Dispatchers.IO) { workdayClaimOrReleaseAssistantResult(working, workerSecret, cleanCode, workDate, engine, changedAt) }
                .map { null }
        }
        // The busy flag is cleared before the result is examined, so the buttons come back after a
        // failure as well as after a success.
        assistantTeamBusyCode.value = null
        result
            .onSuccess { state ->
                state?.let { workerTimelineStates.value += cleanCode to it }
                // Adding a code already in the set or removing one that is absent changes nothing,
                // so repeating the action cannot leave duplicates.
                workingWithAssistantCodes.value =
                    if (working) workingWithAssistantCodes.value + cleanCode else workingWithAssistantCodes.value - cleanCode
                // The day's record lists the assistants working with the leader.
                engine.updateAssistants(workingWithAssistantCodes.value.toList())
                // The event name follows the direction of the change, which lets the synced record
                // tell joins from releases.
                syncAfterEvent(
                    engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues,
                    jobCardChecklistValues, jobCardRowValues, currentView, selectedWorkdayTab, selectedJobId, jobId,
                    jobClient, jobSite, jobDesc, jobStatus, workshopCategory, workshopJob, workshopDesc, syncManager,
                    refresh, if (working) "assistant_joined" else "assistant_released",
                )
            }
            .onFailure { error.value = it.message ?: "The team could not be changed. Check signal and try again." }
    }
}

/**
 * Hands the assistant on to another leader: on the timeline when his employee day runs there,
 * otherwise by moving the team attachment. Only a leader of the directory can be chosen.
 */
internal fun transferAssistantToNewLeader(
    scope: CoroutineScope,
    transferAssistantCode: MutableState<String?>,
    transferTargetLeaderCode: MutableState<String>,
    assistantTeamBusyCode: MutableState<String?>,
    workerTimelineSupported: MutableState<Boolean>,
    locationProvider: LocationProvider,
    workerTimelineStates: MutableState<Map<String, WorkerTimelineState>>,
    workerSecret: String,
    engine: WorkdayEngine,
    transferReason: MutableState<String>,
    transferTeamLeaderEntries: List<Pair<String, String>>,
    workingWithAssistantCodes: MutableState<Set<String>>,
    activeStore: ActiveWorkdayStore,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    jobCardScanIds: SnapshotStateList<String>,
    jobCardFieldValues: SnapshotStateMap<String, String>,
    jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    jobCardRowValues: SnapshotStateMap<String, String>,
    currentView: MutableState<WorkdayView>,
    selectedWorkdayTab: MutableState<WorkdayTab>,
    selectedJobId: MutableState<String>,
    jobId: MutableState<String>,
    jobClient: MutableState<String>,
    jobSite: MutableState<String>,
    jobDesc: MutableState<String>,
    jobStatus: MutableState<JobStatus>,
    workshopCategory: MutableState<String>,
    workshopJob: MutableState<String>,
    workshopDesc: MutableState<String>,
    directory: WorkerDirectory,
    error: MutableState<String>,
    syncManager: SyncManager,
    refresh: MutableState<Int>,
) {
    // Without an open transfer form there is nothing to transfer, and the call does nothing.
    val code = transferAssistantCode.value ?: return
    val target = transferTargetLeaderCode.value.trim().uppercase()
    // The target must equal the code half of one of the leader entries, ignoring case. A blank or
    // unknown code sets an error naming the assistant and returns before the busy flag is set.
    if (target.isBlank() || transferTeamLeaderEntries.none { it.second.equals(target, ignoreCase = true) }) {
        error.value = "Choose the new team leader for ${assistantLabelForActiveDay(directory, code)}."
        return
    }
    assistantTeamBusyCode.value = code
    error.value = ""
    scope.launch {
        val changedAt = Instant.now().toString()
        // The existing state is read inside the coroutine, so it is the map as it stands when the
        // transfer starts.
        val existing = workerTimelineStates.value[code]
        // The timeline transfer needs a supported timeline and an open day. Any other case,
        // including no state for this assistant, moves the team attachment instead.
        val result: Result<WorkerTimelineState?> = if (workerTimelineSupported.value && existing?.isDayOpen == true) {
            // This path reads the location through currentPoint, where the join path in
            // setWorkingWithAssistant uses currentLatLngWithShortWait.
            val latLng = locationProvider.currentPoint()
            // The transfer object is built and then invoked at once with the trailing parentheses.
            // The reason goes in as its State holder rather than as a string.
            withContext(Dispatchers.IO) { WorkdayTimelineTransferResult(workerSecret, code, changedAt, existing, engine, target, latLng, transferReason)() }
        } else {
            // As with claim or release, the team transfer has no timeline state to return, so it
            // is mapped to null.
            withContext(Dispatchers.IO) { WorkdayTeamTransferResult(workerSecret, code, target, changedAt, transferReason)() }.map { null }
        }
        assistantTeamBusyCode.value = null
        result
            .onSuccess { state ->
                state?.let { workerTimelineStates.value += code to it }
                // Whichever path ran, the assistant no longer works with this leader, so he is
                // removed from the set and from the engine's assistant list.
                workingWithAssistantCodes.value -= code
                engine.updateAssistants(workingWithAssistantCodes.value.toList())
                // The form is cleared only on success, which closes the transfer dialog; after a
                // failure it stays open with its values so the leader can retry.
                transferAssistantCode.value = null
                transferTargetLeaderCode.value = ""
                transferReason.value = ""
                syncAfterEvent(
                    engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues,
                    jobCardChecklistValues, jobCardRowValues, currentView, selectedWorkdayTab, selectedJobId, jobId,
                    jobClient, jobSite, jobDesc, jobStatus, workshopCategory, workshopJob, workshopDesc, syncManager,
                    refresh, "assistant_transferred",
                )
            }
            .onFailure { error.value = it.message ?: "The transfer did not go through. Check signal and try again." }
    }
}

/**
 * Drops the assistant of the open drop-off form at its destination on the timeline; he leaves
 * this leader's team and the form returns to the workshop default.
 */
internal fun dropOffAssistantFromTeam(
    scope: CoroutineScope,
    dropOffAssistantCode: MutableState<String?>,
    workerTimelineSupported: MutableState<Boolean>,
    assistantTeamBusyCode: MutableState<String?>,
    locationProvider: LocationProvider,
    workerTimelineStates: MutableState<Map<String, WorkerTimelineState>>,
    dropOffDestinationLabel: MutableState<String>,
    dropOffDestination: MutableState<WorkerTimelineDestinationType>,
    workerSecret: String,
    engine: WorkdayEngine,
    dropOffReason: MutableState<String>,
    workingWithAssistantCodes: MutableState<Set<String>>,
    activeStore: ActiveWorkdayStore,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    jobCardScanIds: SnapshotStateList<String>,
    jobCardFieldValues: SnapshotStateMap<String, String>,
    jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    jobCardRowValues: SnapshotStateMap<String, String>,
    currentView: MutableState<WorkdayView>,
    selectedWorkdayTab: MutableState<WorkdayTab>,
    selectedJobId: MutableState<String>,
    jobId: MutableState<String>,
    jobClient: MutableState<String>,
    jobSite: MutableState<String>,
    jobDesc: MutableState<String>,
    jobStatus: MutableState<JobStatus>,
    workshopCategory: MutableState<String>,
    workshopJob: MutableState<String>,
    workshopDesc: MutableState<String>,
    directory: WorkerDirectory,
    error: MutableState<String>,
) {
    // The drop-off runs only from an open drop-off form.
    val code = dropOffAssistantCode.value ?: return
    assistantTeamBusyCode.value = code
    error.value = ""
    scope.launch {
        val changedAt = Instant.now().toString()
        // A blank label falls back to the destination's own name; for example a blank label with
        // SITE sends "Another site".
        val label = dropOffDestinationLabel.value.trim().ifBlank { dropOffDestination.value.label }
        val latLng = locationProvider.currentPoint()
        val result = withContext(Dispatchers.IO) {
            workdayDropOffAssistantFromTeamResult(
                workerSecret, code, changedAt, workerTimelineStates.value[code], engine, label, latLng, dropOffDestination, dropOffReason,
            )
        }
        assistantTeamBusyCode.value = null
        result
            .onSuccess { state ->
                workerTimelineSupported.value = true
                // Here the write always returns a state, so the assistant's entry is replaced
                // unconditionally.
                workerTimelineStates.value += code to state
                workingWithAssistantCodes.value -= code
                engine.updateAssistants(workingWithAssistantCodes.value.toList())
                // This path saves the active workday state but queues no sync event, unlike the
                // release and transfer paths, which call syncAfterEvent.
                saveActiveWorkdayState(
                    engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues,
                    jobCardChecklistValues, jobCardRowValues, currentView, selectedWorkdayTab, selectedJobId, jobId,
                    jobClient, jobSite, jobDesc, jobStatus, workshopCategory, workshopJob, workshopDesc,
                )
                // Clearing the code closes the dialog, and the form returns to the same workshop
                // default that setWorkingWithAssistant fills in.
                dropOffAssistantCode.value = null
                dropOffReason.value = ""
                dropOffDestination.value = WorkerTimelineDestinationType.WORKSHOP
                dropOffDestinationLabel.value = defaultTimelineDestinationLabel(WorkerTimelineDestinationType.WORKSHOP)
            }
            .onFailure { error.value = "${assistantLabelForActiveDay(directory, code)} was not dropped off: ${it.message.orEmpty()}" }
    }
}

/** What a protected drop-off wrote: the assistant's timeline leaving this leader. */
internal class ProtectedWorkerTimelineDropOff(val targetLeaderLeaveResult: WorkerTimelineWrite)

/**
 * The timeline's answer to one write. Nothing here queues a timeline write for later: a write that
 * fails fails the drop-off, so a returned write is never offline-queued and has no failures.
 */
internal class WorkerTimelineWrite(
    val state: WorkerTimelineState,
    val offlineQueued: Boolean = false,
    val failures: List<String> = emptyList(),
)

/**
 * The drop-off card's timeline write (a DROP_OFF with the card's reason, label and destination).
 * A server without the employee timeline (404/405/501) gives
 * ProtectedWorkerTimelineUnsupportedException. The transfer-instruction fields (target leader,
 * purpose, job card, role, job) describe the instruction for the audit; the transition carries
 * none of them, and its location is captured at the transition's own instant.
 */
internal suspend fun createProtectedWorkerTimelineDropOff(
    workerSecret: String,
    engine: WorkdayEngine,
    existing: WorkerTimelineState?,
    latLng: LatLng?,
    assistantCode: String,
    targetLeaderCode: String?,
    purpose: String,
    targetLabel: String,
    destinationLabel: String,
    destinationType: WorkerTimelineDestinationType,
    destinationJobCardCode: String?,
    role: String?,
    jobCode: String?,
    reason: String,
    captureTimestampToSameInstant: Boolean,
): ProtectedWorkerTimelineDropOff {
    /**
     * The change time is taken here rather than passed in.
     */
    val changedAt = Instant.now().toString()
    /**
     * This reuses the drop-off write of dropOffAssistantFromTeam. Destination and reason go in as
     * fresh local State holders, so the screen's drop-off form is not touched.
     */
    val state = withContext(Dispatchers.IO) {
        workdayDropOffAssistantFromTeamResult(
            workerSecret, assistantCode.trim().uppercase(), changedAt, existing, engine, destinationLabel, latLng,
            mutableStateOf(destinationType), mutableStateOf(reason),
        )
    }.getOrElse { failure ->
        if (failure is BackendApiException && failure.responseCode in listOf(404, 405, 501)) {
            throw ProtectedWorkerTimelineUnsupportedException(failure.message.orEmpty())
        }
        // Failures leave as exceptions rather than as a Result, so callers must catch them; any
        // failure other than the three status codes is rethrown unchanged.
        throw failure
    }
    /**
     * The write is wrapped with its defaults: not offline-queued and no failures.
     */
    return ProtectedWorkerTimelineDropOff(WorkerTimelineWrite(state))
}

/** The audit line of a team change, as the cloud keeps it. */
internal fun workerTimelineAuditPayload(
    action: String,
    assistantCode: String,
    targetLeaderCode: String?,
    purpose: String,
    destinationLabel: String,
    destinationType: WorkerTimelineDestinationType,
    offlineQueued: Boolean,
    failures: List<String>,
): JsonObject = buildJsonObject {
    put("action", action)
    // The keys say "Id", but the values are the codes exactly as passed; nothing is normalized
    // here.
    put("assistantId", assistantCode)
    // A null target leader is written as JSON null.
    put("targetLeaderId", targetLeaderCode)
    put("purpose", purpose)
    put("destinationLabel", destinationLabel)
    // The type is sent as the lower-cased enum name; for example WORKSHOP becomes "workshop".
    put("destinationType", destinationType.name.lowercase())
    put("offlineQueued", offlineQueued)
    // Each failure becomes a JSON string; an empty list gives an empty array.
    put("failures", JsonArray(failures.map(::JsonPrimitive)))
}

/** Sends the audit line with the leader's day, through the queued workday events. */
internal fun appendAssistantCloudAudit(
    syncManager: SyncManager,
    engine: WorkdayEngine,
    assistantCode: String,
    action: String,
    payloadJson: JsonObject,
) {
    // The audit goes out as an ordinary workday event carrying the engine's current record and
    // phase, with the given payload nested under "audit".
    syncManager.queueWorkdayEvent(
        engine.record,
        eventType = "assistant_audit",
        phase = engine.phase.name,
        extraPayload = buildJsonObject {
            put("assistantId", assistantCode)
            put("action", action)
            put("audit", payloadJson)
        },
    )
}

/**
 * The leader becomes an assistant of another leader for the rest of the employee day: the
 * timeline joins that team, and the leader's own workday (vehicle, activities) ends here, saved
 * for upload. A running activity or assistants still with the leader must be dealt with first.
 */
internal fun joinAnotherLeaderAsAssistant(
    engine: WorkdayEngine,
    hasBlockingWorkflow: Boolean,
    scope: CoroutineScope,
    ownJoinTargetLeaderCode: MutableState<String>,
    workerTimelineSupported: MutableState<Boolean>,
    ownJoinBusy: MutableState<Boolean>,
    error: MutableState<String>,
    workingWithAssistantCodes: MutableState<Set<String>>,
    store: LocalRecordStore,
    activeStore: ActiveWorkdayStore,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    jobCardScanIds: SnapshotStateList<String>,
    jobCardFieldValues: SnapshotStateMap<String, String>,
    jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    jobCardRowValues: SnapshotStateMap<String, String>,
    currentView: MutableState<WorkdayView>,
    selectedWorkdayTab: MutableState<WorkdayTab>,
    selectedJobId: MutableState<String>,
    jobId: MutableState<String>,
    jobClient: MutableState<String>,
    jobSite: MutableState<String>,
    jobDesc: MutableState<String>,
    jobStatus: MutableState<JobStatus>,
    workshopCategory: MutableState<String>,
    workshopJob: MutableState<String>,
    workshopDesc: MutableState<String>,
    locationProvider: LocationProvider,
    workerTimelineStates: MutableState<Map<String, WorkerTimelineState>>,
    workerSecret: String,
    syncManager: SyncManager,
    onContinueAsAssistant: (String, WorkerTimelineState) -> Unit,
) {
    val target = ownJoinTargetLeaderCode.value.trim().uppercase()
    // The checks run in order and only the first that matches is shown; for example, a blank
    // target together with a running activity shows only "Choose the team leader to join.".
    error.value = when {
        target.isBlank() -> "Choose the team leader to join."
        // The day's end does not close running activities, so they would be lost.
        hasBlockingWorkflow -> "Stop the running activity before joining another team leader."
        workingWithAssistantCodes.value.isNotEmpty() -> "Drop off, release or transfer your assistants before joining another team leader."
        else -> ""
    }
    // The error text doubles as the gate, so nothing launches while any check fails.
    if (error.value.isNotBlank()) return
    ownJoinBusy.value = true
    scope.launch {
        // One timestamp serves both the join's change time and the end-of-day payload, so the two
        // match.
        val now = System.currentTimeMillis()
        val changedAt = Instant.ofEpochMilli(now).toString()
        // The leader's own code is normalized the same way as the keys of the states map, so his
        // own timeline entry is found.
        val ownCode = engine.record.employeeId.trim().uppercase()
        // The same location goes with the join write and with the end of the day.
        val latLng = currentLatLngWithShortWait(locationProvider)
        val result = withContext(Dispatchers.IO) {
            workdayJoinAnotherLeaderAsAssistantResult(workerSecret, ownCode, changedAt, workerTimelineStates.value[ownCode], engine, target, latLng)
        }
        // The busy flag is cleared on both outcomes; after a failure the leader's own day stays
        // open.
        ownJoinBusy.value = false
        result
            .onSuccess { state ->
                workerTimelineSupported.value = true
                workerTimelineStates.value += ownCode to state
                // The day ends only after the server has accepted the join, with the engine's
                // rolling mileage as the final reading.
                engine.endDay(engine.rollingMileage, "Joined $target as an assistant.", latLng)
                // The final snapshot is queued with the "team_leader" role and the shared
                // timestamp.
                syncManager.queueWorkdayEvent(
                    engine.record,
                    eventType = "final_snapshot",
                    phase = engine.phase.name,
                    extraPayload = workdayEndPayload("team_leader", now, latLng),
                )
                // The ended record is also written to the local record store.
                store.upsert(engine.record)
                // Saved as ended, so the team-leader side starts a new day rather than resuming this one.
                saveActiveWorkdayState(
                    engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues,
                    jobCardChecklistValues, jobCardRowValues, currentView, selectedWorkdayTab, selectedJobId, jobId,
                    jobClient, jobSite, jobDesc, jobStatus, workshopCategory, workshopJob, workshopDesc,
                )
                // The callback runs last, after the ended day has been saved.
                onContinueAsAssistant(target, state)
            }
            .onFailure { error.value = it.message ?: "Could not join that team leader. Check signal and try again." }
    }
}

/**
 * After joining another leader: the assistant-day screen resumes the live day with that leader,
 * under the keys and day id a live assistant start writes.
 */
internal class ContinueAsAssistant(
    private val ctx: Context,
    private val onContinueAsAssistant: () -> Unit,
) : (String, WorkerTimelineState) -> Unit {
    override fun invoke(teamLeaderCode: String, state: WorkerTimelineState) {
        // A null or blank session id falls back to the upper-cased employee id, a colon and the
        // work date; for example employee "ab12" gives "AB12:" followed by the date.
        val sessionId = state.sessionId?.takeIf { it.isNotBlank() } ?: "${state.employeeId.trim().uppercase()}:${state.workDate}"
        // The stored day id is the session id with the "TIMELINE:" prefix.
        writePref(ctx, "velroto_assistant_day_id", "TIMELINE:$sessionId")
        writePref(ctx, "velroto_assistant_team_leader", teamLeaderCode)
        // The callback runs after both preferences are written, so the assistant screen can read
        // them.
        onContinueAsAssistant()
    }
}

/** Sends the delegation form as a task for the chosen assistants, on this leader's team. */
internal fun delegateAssistantTask(
    workerSecret: String,
    scope: CoroutineScope,
    delegationSelectedAssistants: MutableState<Set<String>>,
    delegationTitle: MutableState<String>,
    delegationMessage: MutableState<String>,
    delegationSaving: MutableState<Boolean>,
    engine: WorkdayEngine,
    delegationJobId: MutableState<String>,
    delegationTaskType: MutableState<String>,
    delegationInstructions: MutableState<String>,
    delegationPriority: MutableState<String>,
) {
    // Clearing the message here removes the result of any previous send.
    delegationSaving.value = true
    delegationMessage.value = ""
    // The request is built from the form before launching, so edits made while it is sending do
    // not change what is sent. A blank job or blank instructions become null; the title is trimmed
    // but not checked for blank here.
    val request = WorkerAssistantTaskCreateBody(
        assignedToAssistantIds = delegationSelectedAssistants.value.toList(),
        teamLeaderId = engine.record.employeeId.trim().uppercase(),
        jobId = delegationJobId.value.ifBlank { null },
        taskType = delegationTaskType.value,
        title = delegationTitle.value.trim(),
        instructions = delegationInstructions.value.trim().ifBlank { null },
        priority = delegationPriority.value,
    )
    scope.launch {
        val result = withContext(Dispatchers.IO) { workdayDelegateAssistantTaskResult(workerSecret, request) }
        // The saving flag is cleared on both outcomes.
        delegationSaving.value = false
        result
            .onSuccess { task ->
                delegationMessage.value = "Task sent: ${task?.title ?: request.title}."
                // Title, instructions, job and selected assistants are cleared; task type and
                // priority keep their values for the next task.
                delegationTitle.value = ""
                delegationInstructions.value = ""
                delegationJobId.value = ""
                delegationSelectedAssistants.value = emptySet()
            }
            .onFailure { delegationMessage.value = it.message ?: "The task could not be sent. Check signal and try again." }
    }
}
