/*
 * Routes the inspection views from the current view value, adds inspection entries to the job
 * form, and renders the running inspection report, the checklists tab and the start-of-day
 * checklist reminder. Every function reads and writes the shared WorkdayState holders, not copies
 * of their values. The actions built here capture those holders, so they act on whatever the form
 * holds when they run. Loading checklists is the only asynchronous path: it fetches on the IO
 * dispatcher, then filters out templates this phone already completed today. The filtered list
 * drives the tab, its message and whether the reminder dialog shows.
 */
package com.velroto.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The INSPECTION report, JOB_INSPECTIONS (JobInspectionMobileScreen) and SITE_QC_MATERIALS views. */
@Composable
internal fun WorkdayInspectionViews(s: WorkdayState, l: WorkdayLaunchers) {
    // Only INSPECTION and JOB_INSPECTIONS are matched by name; every other view value falls
    // through to the site QC screen, so the caller must route only these three views here.
    when (s.currentView.value) {
        WorkdayView.INSPECTION -> InspectionReportView(s, l)
        // The top padding sits outside the scroll and stays fixed, while the 16 dp padding sits
        // inside it and scrolls with the content.
        WorkdayView.JOB_INSPECTIONS -> Column(Modifier.fillMaxSize().padding(top = 32.dp).verticalScroll(rememberScrollState()).padding(16.dp)) {
            // The visit passed on is the picked one, else the job's planned schedule, else null
            // (see plannedScheduleId).
            JobInspectionMobileScreen(s.workerSecret, s.jobId.value, plannedScheduleId(s), onBack = ReturnToJobView(s.currentView))
        }
        else -> SiteQcMaterialsScreen(s)
    }
}

/**
 * The job view's entries under the Inspection work type: the report's start at the current
 * location, or the running report; the job's templated inspections and its site QC and materials
 * where the business has them.
 */
@Composable
internal fun ColumnScope.WorkdayJobInspectionEntries(s: WorkdayState) {
    // While a report runs, its section replaces the Start button, so a second report cannot be
    // started from this entry.
    if (s.inspectionRunning.value) {
        InspectionSectionContent(s.inspectionStartedAt, s.currentView)
    } else {
        // The start request is handed state holders rather than values, so after capturing the
        // location it can set the start time, location, running flag, title and view itself.
        Button(
            onClick = {
                // The directory carries no planned-start lock.
                requestInspectionStart(
                    s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.directory.appConfig.normalizedJobIdMode, s.selectedJobId, null,
                    s.error, s.scope, s.locationCaptureInProgress, s.locationProvider, s.engine, s.inspectionStartedAt,
                    s.inspectionStartLocation, s.inspectionRunning, s.inspectionReportTitle, s.syncManager, s.currentView,
                )
            },
            modifier = Modifier.fillMaxWidth(),
            content = StartInspectionLabel,
        )
    }
    // The two entries below depend on separate directory flags, so either, both or neither may
    // appear.
    if (s.directory.jobInspectionsEnabled) {
        OutlinedButton(onClick = ShowJobInspections(s.currentView), modifier = Modifier.fillMaxWidth()) { Text("Job Inspections") }
    }
    if (s.directory.siteQcMaterialsEnabled) {
        OutlinedButton(onClick = SwitchToSiteQcAction(s.currentView), modifier = Modifier.fillMaxWidth()) { Text("Site QC & Materials") }
    }
}

/** The picked visit of the job in the form, else its planned schedule. */
internal fun plannedScheduleId(s: WorkdayState): String? = s.selectedScheduleId.value.ifBlank { null }
    ?: s.directory.plannedJobs.firstOrNull { it.jobId == s.jobId.value }?.scheduleId?.ifBlank { null }

/** The running inspection report: its header, items opened by photos, summary and save. */
@Composable
private fun InspectionReportView(s: WorkdayState, l: WorkdayLaunchers) {
    // Keyed on s, the item setter and remover are rebuilt only when a different state object
    // arrives, so the per-item callbacks below keep the same targets across recompositions.
    val setItem = remember(s) { SetInspectionItem(s.inspectionItems) }
    val removeItem = remember(s) { RemoveInspectionItem(s.inspectionItems) }
    WorkdayViewFrame(s, "Inspection Report") {
        SectionCard("Job") { InspectionHeaderContent(this, s.jobId, s.jobClient, s.jobSite, s.inspectionStartedAt) }
        SectionCard("Report") {
            // Each header field writes straight into its own state holder through its change
            // handler.
            DDWorkflowTextField(s.inspectionReportTitle.value, InspectionReportTitleChange(s.inspectionReportTitle), "Report title")
            DDWorkflowTextField(s.inspectionPurpose.value, InspectionPurposeChange(s.inspectionPurpose), "Inspection purpose")
            DDWorkflowTextField(s.inspectionInspectorName.value, InspectorNameChange(s.inspectionInspectorName), "Inspector name")
        }
        SectionCard("Items") {
            Text("Each photo opens an item: describe what it shows and the action it needs.", color = DDMuted)
            // The camera start receives the photo lists, the attachment target and the batch
            // counters, so it can route where the captured photos land.
            BlueActionButton(
                "Take Photo",
                StartInspectionReportCamera(
                    s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.error, s.nextAttachmentTarget, s.batchCameraTarget,
                    s.batchCameraRemaining, s.cameraLaunchNonce,
                ),
            )
            SecondaryActionButton("Pick Photos", onClick = PickInspectionReportDocuments(l.documentLauncher, s.nextAttachmentTarget))
            // Items are edited by position: each field callback copies the item with one field
            // changed and writes it back at the same index. For example, typing in Item 2's Area
            // calls setItem(1, item.copy(area = text)).
            s.inspectionItems.forEachIndexed { index, item ->
                Text("Item ${index + 1} · ${item.photoIds.size} photo(s)", color = DDModernNavy, fontWeight = FontWeight.Bold)
                DDWorkflowTextField(item.area, { setItem(index, item.copy(area = it)) }, "Area")
                DDWorkflowTextField(item.title, { setItem(index, item.copy(title = it)) }, "Item title")
                DDWorkflowTextField(item.description, { setItem(index, item.copy(description = it)) }, "Description")
                DDWorkflowTextField(item.requiredAction, { setItem(index, item.copy(requiredAction = it)) }, "Required action")
                // Each priority label maps to itself, so the stored priority is the same text the
                // dropdown shows.
                CodeDropdown("Priority", listOf("Low", "Medium", "High").map { it to it }, item.priority) { setItem(index, item.copy(priority = it)) }
                DDWorkflowTextField(item.assignedTo, { setItem(index, item.copy(assignedTo = it)) }, "Assigned to")
                DDWorkflowTextField(item.estimatedMaterials, { setItem(index, item.copy(estimatedMaterials = it)) }, "Estimated materials")
                DDWorkflowTextField(item.estimatedLaborHours, { setItem(index, item.copy(estimatedLaborHours = it)) }, "Estimated labour hours")
                DDWorkflowTextField(item.estimatedCost, { setItem(index, item.copy(estimatedCost = it)) }, "Estimated cost")
                // Removing an item shifts later items down one place, so the "Item n" labels are
                // current positions, not fixed numbers.
                TextButton(onClick = { removeItem(index) }) { Text("Remove item") }
            }
        }
        SectionCard("Summary") {
            DDWorkflowTextField(s.inspectionReportSummary.value, SetInspectionReportSummary(s.inspectionReportSummary), "Report summary")
        }
        // Save is handed the report, job form, job card, workshop and navigation holders rather
        // than their values, so it reads and updates them when it is tapped, not when the view was
        // drawn.
        Button(
            onClick = SaveInspectionReportAction(
                s.inspectionItems, s.directory.appConfig.normalizedJobIdMode, s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.error,
                s.selectedJobId, s.engine, s.inspectionReportTitle, s.inspectionPurpose, s.inspectionInspectorName,
                s.inspectionStartedAt, s.inspectionStartLocation, s.inspectionRunning, s.inspectionReportSummary,
                s.selectedWorkType, s.jobStartingAnother, s.currentView, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds,
                s.jobCardScanIds, s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues, s.selectedWorkdayTab,
                s.jobStatus, s.workshopCategory, s.workshopJob, s.workshopDesc, s.syncManager, s.refresh, s.scope,
                s.locationCaptureInProgress, s.locationProvider,
            ),
            modifier = Modifier.fillMaxWidth(),
        ) { SaveInspectionReportLabel() }
    }
}

/** The CHECKLISTS tab: the day's due workflow checklists, one open at a time. */
@Composable
internal fun WorkdayChecklistsTab(s: WorkdayState, l: WorkdayLaunchers) {
    // The tab shows the result of the most recent loadWorkflowChecklists call held in the shared
    // state.
    AppSurface("Checklists", s.workDate) {
        SectionCard("Due today") {
            // The loading text and the message are checked independently, so both can show at
            // once.
            if (s.workflowChecklistLoading.value) Text("Loading checklists...", color = DDMuted)
            if (s.workflowChecklistMessage.value.isNotBlank()) Text(s.workflowChecklistMessage.value, color = DDModernSlate, fontWeight = FontWeight.Bold)
            if (s.workflowChecklists.value.isNotEmpty()) {
                // The button is offered only while at least one due checklist remains after
                // filtering.
                SecondaryActionButton("Open Due Checklist", onClick = ResetActiveChecklist(s.workflowChecklists, s.activeWorkflowChecklist))
            }
            // The submit handler below is built around this value, so a new handler is created
            // whenever the open checklist changes.
            val selected = s.activeWorkflowChecklist.value
            if (selected != null) {
                ChecklistInlinePanel(
                    selected, s.workflowChecklistLoading.value, ClearActiveChecklist(s.activeWorkflowChecklist),
                    ChecklistSubmitHandler(
                        s.scope, s.workflowChecklistLoading, s.workflowChecklistMessage, selected, s.engine, s.workDate,
                        s.workerSecret, s.checklistCompletionStore, s.workflowChecklists, s.activeWorkflowChecklist, s.syncManager,
                    ),
                )
            }
        }
    }
}

/**
 * Loads the day's due checklists when the workday opens and, while one required at the start is
 * due, reminds the leader of it.
 */
@Composable
internal fun WorkdayChecklistReminder(s: WorkdayState) {
    // Keyed on s, the load runs when the reminder first enters composition and again only for a
    // new state object; ordinary recompositions do not reload.
    LaunchedEffect(s) { loadWorkflowChecklists(s) }
    // The effect sits before this early return, so it stays in composition whether or not the
    // dialog shows.
    if (!s.showChecklistReminder.value) return
    // The text lists only the checklists required at start, comma-separated. With two such
    // checklists named A and B it reads "A, B before work starts."
    AlertDialog(
        onDismissRequest = DismissChecklistReminderLambda(s.showChecklistReminder),
        title = { Text("Checklists due") },
        text = { Text(s.workflowChecklists.value.filter { it.requireOnStart }.joinToString { it.name } + " before work starts.") },
        confirmButton = {
            Button(onClick = OpenChecklistsLambda(s.selectedWorkdayTab, s.workflowChecklists, s.activeWorkflowChecklist, s.showChecklistReminder)) {
                Text("Open Checklists")
            }
        },
        dismissButton = { OutlinedButton(onClick = DismissChecklistReminderLambda(s.showChecklistReminder)) { Text("Later") } },
    )
}

/**
 * Loads the workflow checklists due today. One already done on this phone today stays done while
 * its queued upload waits, so it is not offered again.
 */
internal fun loadWorkflowChecklists(s: WorkdayState) {
    // Loading is set and the old message cleared before the coroutine starts, so the tab shows the
    // loading state at once.
    s.workflowChecklistLoading.value = true
    s.workflowChecklistMessage.value = ""
    s.scope.launch {
        // Only the fetch runs on the IO dispatcher; the coroutine then resumes on the scope's
        // dispatcher, where the state writes below happen.
        val result = withContext(Dispatchers.IO) { workdayLoadWorkflowChecklistsResult(s.workerSecret, s.engine, s.workDate) }
        // Loading is cleared before the result is inspected, so it ends on both success and
        // failure.
        s.workflowChecklistLoading.value = false
        result
            .onSuccess { due ->
                val completed = s.checklistCompletionStore.completedTemplateIds(s.engine.record.employeeId, s.workDate)
                // Inactive templates and those already completed are dropped. Example: three due,
                // one inactive and one completed here leaves one, and the message reads "1
                // checklist(s) due."
                s.workflowChecklists.value = due.templates.filter { it.active && it.id !in completed }
                s.workflowChecklistMessage.value =
                    if (s.workflowChecklists.value.isEmpty()) "No checklists due today." else "${s.workflowChecklists.value.size} checklist(s) due."
                // The reminder is recomputed from the filtered list, so a required checklist
                // already done today no longer raises it; a failed load leaves the list and the
                // reminder as they were.
                s.showChecklistReminder.value = s.workflowChecklists.value.any { it.requireOnStart }
            }
            .onFailure { s.workflowChecklistMessage.value = it.message ?: "Checklists could not be loaded." }
    }
}
