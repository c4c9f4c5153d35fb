/*
 * Starts a team leader's workday after checking the selected assistants. With no assistants the
 * day begins at once. Otherwise it fetches their statuses on the IO dispatcher and refuses if any
 * assistant is attached to another leader. It then either launches the claim-and-begin step or,
 * when some assistants have not started, stores the candidate record and their codes. Outcomes are
 * written only into the passed MutableState holders, and checkingAssistantStarts is cleared once
 * the check finishes, before any outcome is handled.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerPersonProfile
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.domain.DailyWorkRecord
import com.velroto.android.domain.WorkdayEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun startDayWithAssistants(
    startLocationProvider: LocationProvider,
    selectedAssistants: SnapshotStateList<String>,
    employeeId: MutableState<String>,
    vehicleId: MutableState<String>,
    startMileage: MutableState<String>,
    checkingAssistantStarts: MutableState<Boolean>,
    ctx: android.content.Context,
    syncManager: SyncManager,
    selfTimelineSupported: MutableState<Boolean>,
    selfTimelineState: MutableState<WorkerTimelineState?>,
    syncStatusMessage: MutableState<String>,
    workerSecret: String,
    engine: MutableState<WorkdayEngine?>,
    scope: kotlinx.coroutines.CoroutineScope,
    assistantProfilesForSelection: List<WorkerPersonProfile>,
    showNames: Boolean,
    pendingTeamLeaderSeed: MutableState<DailyWorkRecord?>,
    assistantStartPromptCodes: MutableState<List<String>>,
) {
    // Taken once so the record id, the start time and the later claim-and-begin call share one
    // timestamp, e.g. id "EMP:A7:1234" with start time 1234.
    val now = System.currentTimeMillis()
    // Read before branching so both begin paths receive the same location; it is also read when
    // the check later refuses the start.
    val gps = currentLatLngWithShortWait(startLocationProvider)
    // Mileage text that is not a number gives a null startMileage instead of an error.
    val candidateSeed =
        DailyWorkRecord(
            id = "EMP:${employeeId.value}:$now",
            employeeId = employeeId.value,
            dateMillis = now,
            assistantIds = selectedAssistants.toList(),
            vehicleId = vehicleId.value,
            startMileage = startMileage.value.toDoubleOrNull(),
        )
    // Copied so the status check and the remaining-starts filter use a fixed list, even if
    // selectedAssistants changes while the fetch suspends.
    val assistantIdsSnapshot = selectedAssistants.toList()
    if (assistantIdsSnapshot.isEmpty()) {
        checkingAssistantStarts.value = false
        // With no assistants there is nothing to verify, so the day begins with the seed,
        // timestamp and location taken above.
        beginTeamLeaderDay(ctx, syncManager, selfTimelineSupported, selfTimelineState, syncStatusMessage, workerSecret, engine, candidateSeed, now, gps)
    } else {
        val statusResult =
            withContext(Dispatchers.IO) {
                // This function suspends here until the lookup returns, then resumes in the
                // caller's context.
                startDayScreenFetchStatus(workerSecret, assistantIdsSnapshot)
            }
        // Cleared for both success and failure, before either result is handled.
        checkingAssistantStarts.value = false
        // On failure the error's own message is shown, or a fixed fallback when it has none, and
        // no day is begun.
        statusResult.fold(
            onSuccess = { result ->
                val conflictingAssistants =
                    result.statuses.filter { status ->
                        !status.teamLeaderId.isNullOrBlank() && !status.attachedToCurrentLeader
                    }
                if (conflictingAssistants.isNotEmpty()) {
                    // A non-blank leader id that is not the current leader marks a conflict; e.g.
                    // statuses A (leader X, not attached) and B (no leader) list only A. Each
                    // conflicting status is turned into text by StartDayScreenDetailsLabel.
                    syncStatusMessage.value =
                        "Cannot start day: ${conflictingAssistants.joinToString(", ") { StartDayScreenDetailsLabel(assistantProfilesForSelection, showNames)(it) }}. The current leader must release or transfer them first."
                } else {
                    // An assistant still needs starting unless some status has its id and started
                    // true; e.g. snapshot [A, B] with only A started gives [B]. An assistant with
                    // no returned status counts as not started.
                    val remainingStarts =
                        assistantIdsSnapshot.filter { assistantId ->
                            result.statuses.none { it.assistantId == assistantId && it.started }
                        }
                    if (remainingStarts.isEmpty()) {
                        // Launched rather than awaited, so this function returns before
                        // the day has begun.
                        scope.launch {
                            // The seed, timestamp and location captured above are passed, so the
                            // begun day keeps the seed's id and start time.
                            startDayScreenClaimAndBegin(
                                seed = candidateSeed,
                                startedAtMillis = now,
                                location = gps,
                                ctx = ctx,
                                selfTimelineSupported = selfTimelineSupported,
                                selfTimelineState = selfTimelineState,
                                checkingAssistantStarts = checkingAssistantStarts,
                                syncStatusMessage = syncStatusMessage,
                                workerSecret = workerSecret,
                                syncManager = syncManager,
                                engine = engine,
                            )
                        }
                    } else {
                        // On this path the day is not begun; the pending record and the codes
                        // still to start are only stored in state.
                        pendingTeamLeaderSeed.value = candidateSeed
                        assistantStartPromptCodes.value = remainingStarts
                    }
                }
            },
            onFailure = {
                syncStatusMessage.value = it.message ?: "Could not verify assistant attachments. Check signal and try again."
            },
        )
    }
}
