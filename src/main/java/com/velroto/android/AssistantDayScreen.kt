/*
 * Builds the assistant's working day out of state holders that this screen creates once with
 * remember and passes to each section helper. Because the sections share these holders, a change
 * made in one (a started day, a queued checklist, a finished sync) shows in the others on the next
 * recomposition. On first composition for an assistantCode, a LaunchedEffect does three things in
 * order: it asks the server for the day's timeline state, loads checklists only when a stored day
 * id exists, and then loads delegated tasks. The cards render top to bottom as Today, Team Leader,
 * Day, Checklists, Tasks and Sync.
 */
package com.velroto.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.velroto.android.data.ChecklistTemplate
import com.velroto.android.data.LocalRecordStore
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.PhotoStore
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerAssistantTask
import com.velroto.android.data.WorkerDirectory
import com.velroto.android.data.WorkerTimelineState
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The assistant's day: start with a team leader, checklists, tasks, sync, end the day. */
@Composable
internal fun AssistantDayScreen(
    directory: WorkerDirectory,
    workerSecret: String,
    assistantCode: String,
    directoryLoading: Boolean,
    onRefreshDirectory: () -> Unit,
    onSwitchToTeamLeader: () -> Unit,
    onLogout: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The date is captured once as an ISO yyyy-MM-dd string. A screen left open past midnight
    // keeps sending the same work date to the status fetch, the checklist load and the
    // submissions.
    val workDate = remember { LocalDate.now().toString() }
    // Remembered so that recompositions reuse one SyncManager, whose queue counts feed
    // pendingEvents.
    val syncManager = remember { SyncManager(ctx, LocalRecordStore(ctx), PhotoStore(ctx)) }
    val assistantLocationProvider = remember { LocationProvider(ctx) }
    // The day and the chosen leader outlive the screen in prefs, so a restart resumes the day.
    val activeDayId = remember { mutableStateOf(readPref(ctx, "velroto_assistant_day_id")) }
    val selectedTeamLeader = remember { mutableStateOf(readPref(ctx, "velroto_assistant_team_leader")) }
    val statusMessage = remember { mutableStateOf("") }
    val syncing = remember { mutableStateOf(false) }
    // Starts as queued events plus queued checklists. The checklist submit callback writes the
    // same sum back after it queues a submission.
    val pendingEvents = remember { mutableStateOf(syncManager.pendingEventCount() + syncManager.pendingChecklistCount()) }
    val confirmEndDay = remember { mutableStateOf(false) }
    val switchAfterEnd = remember { mutableStateOf(false) }
    val workerTimelineLoading = remember { mutableStateOf(false) }
    val workerTimelineSupported = remember { mutableStateOf(false) }
    val workerTimelineState = remember { mutableStateOf<WorkerTimelineState?>(null) }
    val checklistLoading = remember { mutableStateOf(false) }
    val checklistMessage = remember { mutableStateOf("") }
    val checklists = remember { mutableStateOf<List<ChecklistTemplate>>(emptyList()) }
    val activeChecklist = remember { mutableStateOf<ChecklistTemplate?>(null) }
    // Seeded from the directory so tasks show before loadAssistantTasks replaces them. Because
    // remember has no key, a later directory does not reseed this list.
    val assistantTasks = remember { mutableStateOf<List<WorkerAssistantTask>>(directory.assistantTasks) }
    val assistantTasksLoading = remember { mutableStateOf(false) }
    val assistantTasksMessage = remember { mutableStateOf("") }
    // Recomputed on every recomposition. The name is trimmed, so a profile with blank first and
    // last names gets an empty label paired with its code.
    val teamLeaderEntries = directory.employeeProfiles.map { "${it.firstName} ${it.lastName}".trim() to it.code }

    // Keyed on assistantCode, so these fetches rerun only when the assistant changes, not on
    // recomposition.
    LaunchedEffect(assistantCode) {
        // Until the server says otherwise the day runs offline: starts and ends are queued.
        workerTimelineLoading.value = true
        // If the fetch fails, onSuccess is skipped, so supported stays false and the state stays
        // null.
        withContext(Dispatchers.IO) { assistantDayStatusFetch(workerSecret, assistantCode, workDate) }
            .onSuccess { fetch ->
                workerTimelineSupported.value = fetch.supported
                // Picks the assistant's own row by comparing the trimmed code case-insensitively;
                // when no row matches, the state is null.
                workerTimelineState.value = fetch.response.states.firstOrNull { it.employeeId.equals(assistantCode.trim(), ignoreCase = true) }
            }
        workerTimelineLoading.value = false
        // Checklists are tied to a started day, so they load here only when a day id survived in
        // prefs.
        if (activeDayId.value.isNotBlank()) {
            loadChecklists(assistantCode, workerSecret, scope, checklistLoading, checklistMessage, workDate, ctx, checklists, activeChecklist)
        }
        // Tasks load whether or not a day is active.
        loadAssistantTasks(workerSecret, scope, assistantTasksMessage, assistantTasksLoading, assistantTasks)
    }

    AppSurface("Assistant Day", assistantCode) {
        SectionCard("Today") {
            with(
                AssistantDayScreenSection(
                    onSwitchToTeamLeader, activeDayId, pendingEvents, workerTimelineLoading, workerTimelineSupported,
                    workerTimelineState, scope, syncing, assistantLocationProvider, workerSecret, assistantCode, ctx,
                    selectedTeamLeader, statusMessage, switchAfterEnd, confirmEndDay,
                )
            ) { Content() }
        }
        SectionCard("Team Leader") {
            with(AssistantDayScreenTeamLeader(teamLeaderEntries, activeDayId, selectedTeamLeader, ctx)) { Content() }
        }
        // This card gets its content from a factory call rather than a trailing lambda, and shares
        // the same state holders so its actions update the other cards.
        SectionCard(
            "Day",
            assistantDayActiveContent(
                activeDayId, assistantCode, scope, statusMessage, syncing, assistantLocationProvider, syncManager, ctx,
                workerTimelineSupported, workerTimelineState, selectedTeamLeader, workerSecret, workDate, confirmEndDay,
                checklistLoading, checklistMessage, checklists, activeChecklist, pendingEvents, switchAfterEnd,
                onSwitchToTeamLeader,
                // The status line already tells how the day ended; nothing above this screen waits for it.
                onDayEnded = {},
            ),
        )
        SectionCard("Checklists") {
            AssistantDayChecklistSection(
                checklistLoading, checklistMessage, checklists, activeChecklist, scope, assistantCode, workDate, ctx,
                syncManager, pendingEvents,
            )(this)
        }
        SectionCard("Tasks", assistantTasksContent(assistantTasksLoading, assistantTasksMessage, workerSecret, scope, assistantTasks))
        SectionCard("Sync") {
            AssistantSyncSection(directoryLoading, onRefreshDirectory, onLogout, syncing, pendingEvents, scope, syncManager, statusMessage)(this)
        }
    }
}
