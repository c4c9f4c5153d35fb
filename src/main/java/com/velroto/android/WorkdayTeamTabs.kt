/*
 * Draws the workday's Assistance and Messages tabs from a shared WorkdayState. The Assistance tab
 * reads the team's employee-timeline status when it first appears, then shows one card per
 * assistant. Each card's buttons go to setWorkingWithAssistant or to action objects that receive
 * the same state holders. Its join-leader and delegation sections do the same through
 * JoinAnotherLeaderAction and DelegateAssistantTaskAction. The drop-off and transfer dialogs are
 * composed while their assistant code in the state is non-null, and the operations close them by
 * clearing that code. The Messages tab lists the office messages and the staff reminders from the
 * directory.
 */
package com.velroto.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.window.Dialog
import com.velroto.android.data.WorkerAuthService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ASSISTANCE: each assistant with what the leader can do with him now (attach or fetch, release or
 * drop off, transfer), joining another leader as an assistant, and delegating a task. The drop-off
 * and transfer forms open over the tab.
 */
@Composable
internal fun WorkdayAssistanceTab(s: WorkdayState, l: WorkdayLaunchers, onContinueAsAssistant: () -> Unit) {
    val engine = s.engine
    // The leader's own code is normalized like the assistant codes, so it can be excluded from the
    // leader list and included in the timeline status read.
    val ownCode = engine.record.employeeId.trim().uppercase()
    // The directory's assistants, and any of the day's assistants it no longer lists.
    val assistantCodes = (s.directory.assistantProfiles.map { it.code.trim().uppercase() } + s.workingWithAssistantCodes.value).distinct()
    // The entries are (name, code) pairs of every employee except the leader himself, so he cannot
    // join himself or transfer an assistant to himself. Duplicates in the assistant list are
    // removed; for example directory assistant "A1" plus working set {"A1", "B2"} gives ["A1",
    // "B2"].
    val teamLeaderEntries = s.directory.employeeProfiles
        .filter { !it.code.equals(ownCode, ignoreCase = true) }
        .map { "${it.firstName} ${it.lastName}".trim() to it.code }
    // Any team change in flight disables the buttons on every assistant card, not just its own.
    val busy = s.assistantTeamBusyCode.value != null
    // The Unit key makes this read run once each time the tab enters composition. A failed read is
    // ignored, and the previous states stay in place.
    LaunchedEffect(Unit) {
        // Where the team stands on the employee timeline, read each time the tab opens.
        withContext(Dispatchers.IO) { WorkerAuthService.fetchWorkerTimelineStatus(s.workerSecret, assistantCodes + ownCode, s.workDate) }
            .onSuccess { fetch ->
                s.workerTimelineSupported.value = fetch.supported
                // The whole map is replaced and keyed by upper-cased employee id, so an assistant
                // missing from the response loses his entry.
                s.workerTimelineStates.value = fetch.response.states.associateBy { it.employeeId.trim().uppercase() }
            }
    }
    AppSurface("Assistance", s.workDate) {
        if (s.error.value.isNotBlank()) Text(s.error.value, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
        if (s.teamMessage.value.isNotBlank()) Text(s.teamMessage.value, color = DDGreen, fontWeight = FontWeight.Bold)
        if (assistantCodes.isEmpty()) Text("No assistants in the directory.", color = DDMuted)
        assistantCodes.forEach { code ->
            val state = s.workerTimelineStates.value[code]
            // Timeline wording and buttons apply only when the timeline is supported and the
            // assistant's day is open there; otherwise the local working-with set decides.
            val onTimeline = s.workerTimelineSupported.value && state?.isDayOpen == true
            // On the timeline, "with me" comes from the server's attachment to this leader, even
            // if the local set disagrees.
            val withMe = if (onTimeline) state?.isAttachedTo(ownCode) == true else code in s.workingWithAssistantCodes.value
            SectionCard(assistantLabelForActiveDay(s.directory, code)) {
                // The first matching case wins. With the timeline supported but the day closed,
                // "Day not active" is shown, and "With you" can only come from the local set.
                Text(
                    when {
                        onTimeline -> state?.currentStatusLabel.orEmpty()
                        withMe -> "With you"
                        s.workerTimelineSupported.value -> "Day not active"
                        else -> "Not with you"
                    },
                    color = DDModernSlate, fontWeight = FontWeight.Bold,
                )
                if (withMe) {
                    // Both labels call the same release. With an open timeline day,
                    // setWorkingWithAssistant only opens the drop-off dialog, and the drop-off
                    // itself happens there.
                    SecondaryActionButton(if (onTimeline) "Drop Off" else "Release", enabled = !busy) {
                        setWorkingWithAssistant(
                            s.scope, s.assistantTeamBusyCode, s.workerTimelineSupported, s.dropOffAssistantCode, s.dropOffDestination,
                            s.dropOffDestinationLabel, s.dropOffReason, s.locationProvider, s.workerTimelineStates, s.workerSecret, engine,
                            s.workingWithAssistantCodes, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobCardScanIds,
                            s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues, s.currentView, s.selectedWorkdayTab,
                            s.selectedJobId, s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory, s.workshopJob,
                            s.workshopDesc, s.error, s.workDate, s.syncManager, s.refresh, assistantCode = code, working = false,
                        )
                    }
                    // Setting the code is all it takes to open the transfer dialog below.
                    SecondaryActionButton("Transfer", enabled = !busy) { s.transferAssistantCode.value = code }
                } else {
                    Button(
                        onClick = SetWorkingWithAssistantAction(
                            code, s.scope, s.assistantTeamBusyCode, s.workerTimelineSupported, s.dropOffAssistantCode, s.dropOffDestination,
                            s.dropOffDestinationLabel, s.dropOffReason, s.locationProvider, s.workerTimelineStates, s.workerSecret, engine,
                            s.workingWithAssistantCodes, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobCardScanIds,
                            s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues, s.currentView, s.selectedWorkdayTab,
                            s.selectedJobId, s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory, s.workshopJob,
                            s.workshopDesc, s.error, s.workDate, s.syncManager, s.refresh,
                        ),
                        enabled = !busy,
                        modifier = Modifier.fillMaxWidth(),
                    ) { AttachOrFetchLabel(state, s.workerTimelineSupported) }
                }
            }
        }
        SectionCard("Join Another Team Leader") {
            Text("Work the rest of today as an assistant in another team; your own workday ends here.", color = DDModernSlate)
            CodeDropdown(
                "Team leader", listOf("Choose team leader" to "") + teamLeaderEntries, s.ownJoinTargetLeaderCode.value,
                SetOwnJoinTargetLeaderCode(s.ownJoinTargetLeaderCode),
            )
            // Running activities are checked when the tab is composed; any of them makes
            // joinAnotherLeaderAsAssistant refuse the join with a message.
            PrimaryActionButton(
                text = if (s.ownJoinBusy.value) "Joining..." else "Join as Assistant",
                enabled = !s.ownJoinBusy.value,
                onClick = JoinAnotherLeaderAction(
                    engine,
                    engine.isTravelRunning() || engine.isWorkshopRunning() || engine.isSupplierRunning() ||
                        engine.isFuelRunning() || engine.isJobRunning() || engine.isPrivateRunning(),
                    s.scope, s.ownJoinTargetLeaderCode, s.workerTimelineSupported, s.ownJoinBusy, s.error, s.workingWithAssistantCodes,
                    s.store, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobCardScanIds, s.jobCardFieldValues,
                    s.jobCardChecklistValues, s.jobCardRowValues, s.currentView, s.selectedWorkdayTab, s.selectedJobId, s.jobId,
                    s.jobClient, s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory, s.workshopJob, s.workshopDesc,
                    s.locationProvider, s.workerTimelineStates, s.workerSecret, s.syncManager,
                    ContinueAsAssistant(s.ctx, onContinueAsAssistant),
                ),
            )
        }
        SectionCard("Delegate a Task") {
            val plannedJobs = s.directory.plannedJobs
            // Each job shows its id and client name joined by " · ", leaving out blank parts; for
            // example job "J1" with a blank client shows just "J1".
            CodeDropdown(
                "Job",
                listOf("No job" to "") + plannedJobs.map { job -> listOf(job.jobId, job.clientName).filter(String::isNotBlank).joinToString(" · ") to job.jobId },
                s.delegationJobId.value,
                SelectDelegationJob(plannedJobs, s.delegationJobId, s.delegationTitle),
            )
            DDWorkflowTextField(s.delegationTitle.value, SetDelegationTitle(s.delegationTitle), "Task title")
            DDWorkflowTextField(s.delegationInstructions.value, SetDelegationInstructions(s.delegationInstructions), "Instructions")
            // The stored values are the lower-case codes sent with the task, not the display
            // names.
            CodeDropdown(
                "Task type", listOf("General" to "general", "Preparation" to "preparation", "Site support" to "site_support"),
                s.delegationTaskType.value, SetDelegationTaskType(s.delegationTaskType),
            )
            CodeDropdown(
                "Priority", listOf("Low" to "low", "Normal" to "normal", "High" to "high"),
                s.delegationPriority.value, SetDelegationPriority(s.delegationPriority),
            )
            // Every assistant listed on the tab can be chosen for a task, whether or not he is
            // working with the leader now.
            assistantCodes.forEach { code ->
                Row(
                    Modifier.fillMaxWidth().clickable(onClick = ToggleDelegationAssistant(code, s.delegationSelectedAssistants)),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(code in s.delegationSelectedAssistants.value, SetDelegationAssistantSelected(code, s.delegationSelectedAssistants))
                    Text(assistantLabelForActiveDay(s.directory, code), color = DDModernNavy, fontWeight = FontWeight.Bold)
                }
            }
            PrimaryActionButton(
                text = if (s.delegationSaving.value) "Sending Task..." else "Send Task",
                enabled = !s.delegationSaving.value,
                onClick = DelegateAssistantTaskAction(
                    s.workerSecret, s.scope, s.delegationSelectedAssistants, s.delegationTitle, s.delegationMessage, s.delegationSaving,
                    engine, s.delegationJobId, s.delegationTaskType, s.delegationInstructions, s.delegationPriority,
                ),
            )
            // The message holds either the sent confirmation or the failure text from
            // delegateAssistantTask.
            if (s.delegationMessage.value.isNotBlank()) Text(s.delegationMessage.value, color = DDModernSlate, fontWeight = FontWeight.Bold)
        }
    }
    // The dialog closes on its own when dropOffAssistantFromTeam clears dropOffAssistantCode after
    // a successful drop-off.
    s.dropOffAssistantCode.value?.let { code ->
        Dialog(onDismissRequest = ClearDropOffAssistantIfNoTeamBusy(s.assistantTeamBusyCode, s.dropOffAssistantCode)) {
            Card {
                DropOffCardContent(
                    code, s.directory, s.dropOffDestination, s.dropOffDestinationLabel, s.dropOffReason, s.assistantTeamBusyCode, s.scope,
                    s.dropOffAssistantCode, s.workerTimelineSupported, s.locationProvider, s.workerTimelineStates, s.workerSecret, engine,
                    s.workingWithAssistantCodes, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobCardScanIds,
                    s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues, s.currentView, s.selectedWorkdayTab,
                    s.selectedJobId, s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory, s.workshopJob,
                    s.workshopDesc, s.error, s.syncManager, { s.teamMessage.value = it },
                )(this)
            }
        }
    }
    // The dialog closes when transferAssistantToNewLeader clears transferAssistantCode after a
    // successful transfer. After a failure the dialog stays open.
    s.transferAssistantCode.value?.let { code ->
        Dialog(onDismissRequest = ClearTransferStateAction(s.assistantTeamBusyCode, s.transferAssistantCode, s.transferTargetLeaderCode)) {
            LazyColumn {
                transferAssistantContent(
                    code, teamLeaderEntries, s.assistantTeamBusyCode, s.workerTimelineSupported, s.workerTimelineStates,
                    s.workingWithAssistantCodes, s.transferTargetLeaderCode, s.transferReason, s.directory, s.currentView, s.scope,
                    s.workerSecret, s.locationProvider, engine, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobCardScanIds,
                    s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues, s.selectedJobId, s.jobId, s.jobClient,
                    s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory, s.workshopJob, s.workshopDesc, s.error, s.syncManager,
                    s.refresh, s.transferAssistantCode, s.selectedWorkdayTab,
                )
            }
        }
    }
}

/** MESSAGES: the office's messages and the staff reminders, each with when it is due. */
@Composable
internal fun WorkdayMessagesTab(s: WorkdayState) {
    AppSurface("Messages", s.workDate) {
        SectionCard("From the office") { EmployeeMessageTexts(s.directory) }
        s.directory.staffReminders.forEach { reminder ->
            SectionCard(reminder.title) {
                // The date, time and recurrence are joined into one line and trimmed of
                // surrounding whitespace.
                Text("${reminder.displayDate} ${reminder.scheduledTime} · ${reminder.recurrenceLabel}".trim(), color = DDMuted)
                ReminderNotesContent(reminder)(this)
            }
        }
    }
}
