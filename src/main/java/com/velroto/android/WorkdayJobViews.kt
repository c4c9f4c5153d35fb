/*
 * Routes the job views and builds the job screen for its three states, which are chosen from the
 * engine's state and the start-another flag: a start form, a paused job or a running job. The
 * start form fills the job from planned jobs or typed values, narrows subtasks to the job and
 * picked visit, and hands the start action every holder it may need to reset. The paused and
 * running states look up the engine's current subtask in the directory. Their resume, pause and
 * stop actions share subtaskBusy, and each button is disabled while that flag is set. A job
 * started under another account is marked so that its cached project context is kept out of the
 * start check.
 */
package com.velroto.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.velroto.android.data.WorkerJobCardConfig
import com.velroto.android.data.WorkerJobSubtask
import com.velroto.android.data.WorkerProjectService

/** The JOB view and its JOB_PHOTOS and JOB_CARD views. */
@Composable
internal fun WorkdayJobViews(s: WorkdayState, l: WorkdayLaunchers) {
    // Only photos and card have their own views; every other view value draws the job frame.
    when (s.currentView.value) {
        WorkdayView.JOB_PHOTOS -> WorkdayJobPhotosView(s, l)
        WorkdayView.JOB_CARD -> WorkdayJobCardView(s, l)
        else -> WorkdayViewFrame(s, "Job") {
            val engine = s.engine
            when {
                // The start form wins whenever the leader chose to start another job, even while
                // one is paused or running; otherwise a paused job shows before a running one.
                !engine.isJobRunning() || s.jobStartingAnother.value -> JobStartForm(s, l)
                engine.isJobPaused() -> PausedJob(s)
                else -> RunningJob(s, l)
            }
        }
    }
}

/** A job card without website template fields in the app is a paper card, so its scan is required. */
internal fun requiresJobCardScan(config: WorkerJobCardConfig): Boolean =
    !(config.showTemplateFieldsInApp && config.templateDefinition?.sections.orEmpty().isNotEmpty())

/**
 * The account key comes from the project service's storage scope for this context.
 */
private fun accountKey(s: WorkdayState) = WorkerProjectService.scope(s.ctx).storageKey

/** A job started under another account keeps its cached project context out of the start check. */
private fun projectAccountMatches(s: WorkdayState) =
    s.engine.currentJobProjectAccountScopeKey.let { it == null || it == accountKey(s) }

/** The running (or paused) job's subtask. */
private fun currentSubtask(s: WorkdayState): WorkerJobSubtask? =
    s.directory.jobSubtasks.firstOrNull { it.id == s.engine.currentJobSubtaskId }

/**
 * The lookup uses the running job's id if any, else the form's, matched case-insensitively. No
 * button shows when no planned job matches or its phone is blank.
 */
@Composable
private fun CallSiteButton(s: WorkdayState) {
    val jobId = s.engine.currentJobId ?: s.jobId.value
    s.directory.plannedJobs.firstOrNull { it.jobId.equals(jobId, ignoreCase = true) }?.contactPhone
        ?.takeIf(String::isNotBlank)
        ?.let { phone -> OutlinedButton(onClick = DialPhoneAction(s.ctx, phone)) { CallSiteLabel(phone)(this) } }
}

@Composable
private fun ColumnScope.JobStartForm(s: WorkdayState, l: WorkdayLaunchers) {
    val directory = s.directory
    // The way back to the paused job is offered only while starting another.
    if (s.jobStartingAnother.value) {
        OutlinedButton(
            onClick = BackToPausedJobAction(s.jobStartingAnother, s.currentView),
            modifier = Modifier.fillMaxWidth(),
            content = BackToPausedJobLabel,
        )
    }
    Row(Modifier.fillMaxWidth()) {
        // Both work-type buttons always show; tapping one only sets selectedWorkType.
        Button(onClick = SelectJobWorkType(s.selectedWorkType), modifier = Modifier.weight(1f)) { Text("Job") }
        OutlinedButton(onClick = SelectInspectionWorkType(s.selectedWorkType), modifier = Modifier.weight(1f)) { InspectionLabel() }
    }
    val mode = directory.appConfig.normalizedJobIdMode
    val plannedJobs = directory.plannedJobs
    SectionCard("Job details") {
        // The picker shows unless the mode is "manual" or nothing is planned; in
        // "planned_optional" mode a manual-entry choice comes first.
        if (mode != "manual" && plannedJobs.isNotEmpty()) {
            val manual = if (mode == "planned_optional") listOf("Enter job manually" to "__manual__") else emptyList()
            val picked = PlannedJobPicked(
                s.selectedJobId, directory, s.subtaskChecklistValues, s.subtaskEvidenceValues, s.jobId, s.selectedScheduleId,
                s.jobClient, s.jobSite, s.jobDesc, s.selectedSubtaskId, s.subtaskMarkedBlocked, plannedJobs, s.jobCardFieldValues,
            )
            val manualEntry = ManualJobEntryAction(s.selectedJobId, s.jobId, s.jobClient, s.jobSite, s.jobDesc)
            // A job with several visits is listed once, and picking it takes the first planned
            // entry with that id; the visit is chosen in the picker below.
            CodeDropdown(
                "Planned job",
                manual + plannedJobs.distinctBy { it.jobId }.map { "${it.jobId} · ${it.clientName}" to it.jobId },
                s.selectedJobId.value,
            ) { code -> if (code == "__manual__") manualEntry() else picked(plannedJobs.first { it.jobId == code }) }
        }
        // Only visits of the job in the form that have a schedule id count. The visit picker
        // appears when there are two or more, each labelled by its date and time joined with a
        // space.
        val visits = plannedJobs.filter { it.jobId.equals(s.jobId.value, ignoreCase = true) && !it.scheduleId.isNullOrBlank() }
        if (visits.size > 1) {
            CodeDropdown(
                "Visit",
                visits.map { listOfNotNull(it.scheduledDate, it.scheduledTime).joinToString(" ") to it.scheduleId.orEmpty() },
                s.selectedScheduleId.value,
                VisitPicked(directory, s.selectedScheduleId, s.jobId, s.selectedSubtaskId),
            )
        }
        // In "planned_required" mode the details are drawn by JobDetailsSectionContent instead of
        // the four typed fields.
        if (mode == "planned_required") {
            JobDetailsSectionContent(s.jobId, s.jobClient, s.jobSite, s.jobDesc)(this)
        } else {
            DDWorkflowTextField(s.jobId.value, JobIdChanged(s.jobId), "Job ID")
            DDWorkflowTextField(s.jobClient.value, JobClientChanged(s.jobClient), "Client")
            DDWorkflowTextField(s.jobSite.value, JobSiteChanged(s.jobSite), "Site")
            DDWorkflowTextField(s.jobDesc.value, JobDescriptionChangeHandler(s.jobDesc), "Job description")
        }
        CallSiteButton(s)
    }
    // An inspection is of the job in the form: its report, templated inspections and site QC.
    if (s.selectedWorkType.value == "Inspection") {
        SectionCard("Inspection") { WorkdayJobInspectionEntries(s) }
        // An inspection stops here, so the subtask, photo and start sections are not drawn for it.
        return
    }
    // Example: a subtask with no schedule ids, or any subtask when no visit is picked, passes the
    // second filter; one listing only visit V2 is hidden while V1 is picked.
    val subtasks = directory.jobSubtasks
        .filter { it.jobId.equals(s.jobId.value, ignoreCase = true) }
        .filter { it.scheduleIds.isEmpty() || s.selectedScheduleId.value.isBlank() || s.selectedScheduleId.value in it.scheduleIds }
        .sortedBy { it.sequence }
    // A stored selection that is not among the filtered subtasks counts as none.
    val selectedSubtask = subtasks.firstOrNull { it.id == s.selectedSubtaskId.value }
    if (subtasks.isNotEmpty()) {
        SectionCard("Subtask") {
            SubtaskSectionContent(
                subtasks, selectedSubtask, s.selectedSubtaskId, s.subtaskChecklistValues, s.subtaskEvidenceValues,
                s.jobCardScanIds, s.jobBeforePhotoIds, s.jobAfterPhotoIds,
            )
        }
    }
    SectionCard("Photos") { with(PhotosSectionContent(s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.currentView)) { Content() } }
    // The visit sent to the start is the picked schedule, else the first planned entry of the
    // selected job, else null.
    val plannedVisit = plannedJobs.firstOrNull { !it.scheduleId.isNullOrBlank() && it.scheduleId == s.selectedScheduleId.value }
        ?: plannedJobs.firstOrNull { it.jobId == s.selectedJobId.value }
    // Start is disabled while a subtask call is busy, and its label follows the same flag.
    Button(
        onClick = StartJobAction(
            // The directory carries no planned-start lock; the project start check refuses blocked work.
            mode, null, subtasks, selectedSubtask, s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.error, s.selectedJobId,
            s.engine, s.jobBeforePhotoIds, accountKey(s), s.activeProjectContext, s.selectedScheduleId, plannedVisit,
            s.jobStartingAnother, s.currentView, s.activeStore, s.jobAfterPhotoIds, s.jobCardScanIds, s.jobCardFieldValues,
            s.jobCardChecklistValues, s.jobCardRowValues, s.selectedWorkdayTab, s.jobStatus, s.workshopCategory, s.workshopJob,
            s.workshopDesc, s.syncManager, s.refresh, projectAccountMatches(s), plannedJobs, s.ctx, s.scope, s.subtaskBusy,
            s.workerSecret, s.locationCaptureInProgress, s.locationProvider,
        ),
        enabled = !s.subtaskBusy.value,
        modifier = Modifier.fillMaxWidth(),
    ) { StartJobButtonLabel(s.subtaskBusy)(this) }
    ProjectProgressInbox(s.syncManager)
}

@Composable
private fun ColumnScope.PausedJob(s: WorkdayState) {
    val engine = s.engine
    val resume = ResumeJobCallback(
        engine, s.activeProjectContext, s.jobStartingAnother, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds,
        s.jobCardScanIds, s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues, s.currentView,
        s.selectedWorkdayTab, s.selectedJobId, s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory,
        s.workshopJob, s.workshopDesc, s.syncManager, s.refresh,
    )
    // The subtask is the directory entry matching the engine's current subtask id, or null.
    val subtask = currentSubtask(s)
    SectionCard("Job paused") {
        JobInfoSectionContent(s.jobId, s.jobClient, s.jobSite, s.activeProjectContext)(this)
        // Without a subtask the button resumes the job directly with resume(null).
        Button(
            // A subtask resumes through the project start check, which starts it on the server again.
            onClick = subtask?.let {
                StartProjectCallback(
                    it, engine, s.jobId, s.activeProjectContext, s.jobStartingAnother, s.activeStore, s.jobBeforePhotoIds,
                    s.jobAfterPhotoIds, s.jobCardScanIds, s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues,
                    s.currentView, s.selectedWorkdayTab, s.selectedJobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus,
                    s.workshopCategory, s.workshopJob, s.workshopDesc, s.syncManager, s.refresh, projectAccountMatches(s),
                    s.directory.plannedJobs, s.ctx, s.scope, s.subtaskBusy, s.error, s.workerSecret,
                )
            } ?: { resume(null) },
            enabled = !s.subtaskBusy.value,
            modifier = Modifier.fillMaxWidth(),
            content = ResumeCurrentJobLabel,
        )
        // Setting the start-another flag switches this screen to the start form on the next
        // composition.
        OutlinedButton(onClick = StartAnotherJobCallback(s.jobStartingAnother), modifier = Modifier.fillMaxWidth(), content = StartAnotherJobLabel)
    }
}

@Composable
private fun ColumnScope.RunningJob(s: WorkdayState, l: WorkdayLaunchers) {
    val engine = s.engine
    val directory = s.directory
    val subtask = currentSubtask(s)
    SectionCard("Job in progress") {
        JobInfoSectionContent(s.jobId, s.jobClient, s.jobSite, s.activeProjectContext)(this)
        CallSiteButton(s)
    }
    // The subtask card shows only when the engine's subtask is found in the directory.
    subtask?.let {
        SectionCard("Subtask") {
            SubtaskCardContent(
                it, s.subtaskChecklistValues, s.subtaskEvidenceValues, s.jobCardScanIds, s.jobBeforePhotoIds, s.jobAfterPhotoIds,
                s.subtaskMarkedBlocked, s.subtaskBlockReason, s.subtaskCanContinue, s.subtaskBusy, s.workerSecret, s.scope,
                s.subtaskMessage, engine, s.jobStatus,
            )
        }
    }
    // The progress panel appears only with a project context and is given the before and after
    // photos as one list.
    s.activeProjectContext.value?.let { context ->
        ProjectProgressPanel(
            context, s.workerSecret, s.jobBeforePhotoIds + s.jobAfterPhotoIds, s.syncManager,
            ProjectContextRefresh(
                engine, s.activeProjectContext, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobCardScanIds,
                s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues, s.currentView, s.selectedWorkdayTab,
                s.selectedJobId, s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory, s.workshopJob,
                s.workshopDesc,
            ),
        )
    }
    SectionCard("Photos") { with(PhotosSectionContent(s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.currentView)) { Content() } }
    // The job card section needs both the app flag and the card config to be enabled.
    if (directory.appConfig.jobCardsEnabled && directory.jobCardConfig.enabled) {
        SectionCard("Job card") {
            with(JobCardSectionContent(s.currentView)) { Content() }
            OutlinedButton(
                onClick = ScanJobCardAction(s.nextAttachmentTarget, s.ctx, s.error, l.documentScanLauncher),
                modifier = Modifier.fillMaxWidth(),
            ) { ScanPdfLabel() }
        }
    }
    SectionCard("Additional work") {
        if (s.additionalWorkOpen.value) {
            // The additional work form receives the shared busy flag and message, so its calls
            // block the pause and stop buttons while they run.
            AdditionalWorkSectionContent(
                s.additionalWorkTitle, s.additionalWorkDescription, s.additionalWorkDisposition, s.subtaskBusy, s.workerSecret,
                s.scope, s.subtaskMessage, engine, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobId,
            )
            // Without a subtask card, the office's answer shows here.
            if (subtask == null && s.subtaskMessage.value.isNotBlank()) Text(s.subtaskMessage.value, color = DDModernSlate, fontWeight = FontWeight.Bold)
        } else {
            OutlinedButton(onClick = { s.additionalWorkOpen.value = true }, modifier = Modifier.fillMaxWidth(), content = RecordAdditionalWorkLabel)
        }
    }
    SectionCard("Finish") {
        JobDescriptionStatusContent(this, s.jobDesc, s.jobStatus)
        // Pause is handed the possibly null subtask, together with the holders it resets.
        OutlinedButton(
            onClick = PauseSubtaskAction(
                subtask, engine, s.workerSecret, s.scope, s.currentView, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds,
                s.jobCardScanIds, s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues, s.selectedWorkdayTab,
                s.selectedJobId, s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory, s.workshopJob,
                s.workshopDesc, s.syncManager, s.refresh, s.error, s.subtaskBusy,
            ),
            enabled = !s.subtaskBusy.value,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Pause Job") }
        // Stop is given whether a card scan is required, the proof holders and the blocked flag,
        // so it can check the subtask's proof before finishing.
        Button(
            onClick = JobStopAction(
                directory, s.jobAfterPhotoIds, directory.jobCardConfig, requiresJobCardScan(directory.jobCardConfig), s.jobCardScanIds,
                subtask, s.jobDesc, s.error, s.subtaskMarkedBlocked, s.subtaskChecklistValues, s.subtaskEvidenceValues,
                s.jobBeforePhotoIds, s.workerSecret, s.scope, engine, s.jobCardFieldValues, s.jobCardChecklistValues,
                s.jobCardRowValues, s.jobStatus, s.selectedJobId, s.selectedScheduleId, s.selectedSubtaskId, s.currentView,
                s.activeStore, s.selectedWorkdayTab, s.jobId, s.jobClient, s.jobSite, s.workshopCategory, s.workshopJob,
                s.workshopDesc, s.syncManager, s.refresh, s.subtaskBusy, s.locationCaptureInProgress, s.locationProvider,
            ),
            enabled = !s.subtaskBusy.value,
            modifier = Modifier.fillMaxWidth(),
            content = stopJobButtonLabel(s.subtaskBusy),
        )
    }
}
