/*
 * Draws the day's home screen and the frame that wraps each workflow view. Both read the shared
 * WorkdayState and its engine directly. Navigation changes only s.currentView, through small
 * callback objects: the frame's back button sets it to HOME, and each activity button or Open
 * button sets it to its own view. The error text and the location spinner come from fields that
 * every view shares, so a message or a wait started in one view is still visible after moving to
 * another.
 */
package com.velroto.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

/** A workflow view's frame: back to HOME, the view's content, then the shared error and location wait. */
@Composable
internal fun WorkdayViewFrame(s: WorkdayState, title: String, content: @Composable ColumnScope.() -> Unit) {
    // The frame's subtitle is the work date.
    AppSurface(title, s.workDate) {
        TextButton(onClick = ShowHomeCallback(s.currentView), content = BackArrowLabel)
        content()
        // locationCaptureInProgress is shared, so a wait started by either
        // withCurrentEventLocation or the End Day button shows here.
        if (s.locationCaptureInProgress.value) CircularProgressIndicator()
        // The error is shared across views. withCurrentEventLocation clears it when it starts a
        // capture.
        if (s.error.value.isNotBlank()) Text(s.error.value, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
    }
}

/**
 * HOME: the day's state, the activity buttons (START) and the planned jobs (JOBS). A running
 * activity gets an Open button back to its view.
 */
@Composable
internal fun WorkdayHomeView(
    s: WorkdayState,
    directoryLoading: Boolean,
    onRefreshDirectory: () -> Unit,
    onLogout: () -> Unit,
) {
    val engine = s.engine
    // The tab lives only in this composition, so it returns to START whenever HOME leaves the
    // screen and comes back.
    val homeTab = remember { mutableStateOf(StartDayHomeTab.START) }
    // Order is fixed: travel, workshop, supplier, fuel, job, then meeting. If the engine reports
    // several activities as running, each gets its own row. The meeting view is shown when the
    // engine reports private time running.
    val running = listOfNotNull(
        WorkdayView.TRAVEL.takeIf { engine.isTravelRunning() },
        WorkdayView.WORKSHOP.takeIf { engine.isWorkshopRunning() },
        WorkdayView.SUPPLIER.takeIf { engine.isSupplierRunning() },
        WorkdayView.FUEL.takeIf { engine.isFuelRunning() },
        WorkdayView.JOB.takeIf { engine.isJobRunning() },
        WorkdayView.MEETING.takeIf { engine.isPrivateRunning() },
    )
    AppSurface("Workday", "${engine.record.employeeId} · ${s.workDate}") {
        SectionCard("Today") {
            // A blank vehicle id shows as "none", the same as a null one.
            Text("Vehicle: ${engine.record.vehicleId?.ifBlank { null } ?: "none"}", color = DDModernSlate, fontWeight = FontWeight.Bold)
            // A null rolling mileage shows as "not recorded"; any other value is printed as it
            // stands.
            Text("Mileage: ${engine.rollingMileage ?: "not recorded"}", color = DDModernSlate, fontWeight = FontWeight.Bold)
            if (engine.record.assistantIds.isNotEmpty()) {
                Text("Assistants: ${engine.record.assistantIds.joinToString(", ")}", color = DDModernSlate, fontWeight = FontWeight.Bold)
                // This button changes the selected workday tab, not currentView.
                TextButton(onClick = OpenAssistanceTabAction(s.selectedWorkdayTab)) { Text("Manage team") }
            }
            running.forEach { view ->
                Row(Modifier.fillMaxWidth()) {
                    // The enum name is turned into a label, so TRAVEL becomes "Travel".
                    Text("${view.name.lowercase().replaceFirstChar { it.uppercase() }} in progress", color = DDModernNavy, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
                    Button(onClick = SetActiveWorkflowView(view, s.currentView)) { OpenLabel() }
                }
            }
            if (s.error.value.isNotBlank()) Text(s.error.value, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
        }
        // The button stays until the flag is true. requestPhaseLocationPermission sets the flag at
        // once when the permission is already held.
        if (!s.locationPermissionGranted.value) {
            SecondaryActionButton("Enable phase locations", onClick = ShowLocationDisclosureAction(s.showLocationDisclosure))
        }
        Row(Modifier.fillMaxWidth()) {
            // The order of the entries sets the tab order. START is labelled "Activities" and any
            // other tab "Jobs".
            StartDayHomeTab.entries.forEach { tab ->
                TextButton(onClick = { homeTab.value = tab }, modifier = Modifier.weight(1f)) {
                    Text(
                        if (tab == StartDayHomeTab.START) "Activities" else "Jobs",
                        color = if (homeTab.value == tab) DDModernBlue else DDModernSlate,
                        fontWeight = FontWeight.Black,
                    )
                }
            }
        }
        // These buttons open their views whether or not the activity is already running.
        if (homeTab.value == StartDayHomeTab.START) {
            SectionCard("Activities") {
                Button(onClick = OpenTravelView(s.currentView), modifier = Modifier.fillMaxWidth()) { FilledButtonLabel("Travel") }
                Button(onClick = OpenWorkshopView(s.currentView), modifier = Modifier.fillMaxWidth()) { FilledButtonLabel("Workshop") }
                Button(onClick = OpenSupplierView(s.currentView), modifier = Modifier.fillMaxWidth()) { FilledButtonLabel("Supplier") }
                Button(onClick = OpenFuelView(s.currentView), modifier = Modifier.fillMaxWidth()) { FilledButtonLabel("Fuel") }
                Button(onClick = OpenJobView(s.currentView), modifier = Modifier.fillMaxWidth()) { FilledButtonLabel("Job") }
                Button(onClick = OpenMeetingView(s.currentView), modifier = Modifier.fillMaxWidth()) { FilledButtonLabel("Meeting") }
                OutlinedButton(
                    onClick = OpenVehicleView(engine, s.vehicleChangeId, s.vehicleChangeMileage, s.currentView),
                    modifier = Modifier.fillMaxWidth(),
                ) { OutlinedButtonLabel("Change Vehicle") }
                OutlinedButton(onClick = OpenEndDayAction(s.currentView), modifier = Modifier.fillMaxWidth()) { OutlinedButtonLabel("End Day") }
            }
        } else {
            // Jobs are sorted by date, then time, then id, so two jobs with the same date and time
            // appear in id order.
            val jobs = s.directory.plannedJobs.sortedWith(compareBy(UpcomingJobScheduledDateKey, UpcomingJobScheduledTimeKey, UpcomingJobIdKey))
            if (jobs.isEmpty()) Text("No planned jobs.", color = DDMuted)
            jobs.forEach { job ->
                SectionCard(listOf(job.jobId, job.clientName, job.siteName).filter(String::isNotBlank).joinToString(" · ")) {
                    // The schedule joins only the non-null parts, so a job with a date but no time
                    // shows just the date. The returned composable is invoked with this card's
                    // ColumnScope.
                    PlannedJobCardContent(
                        job, listOfNotNull(job.scheduledDate, job.scheduledTime).joinToString(" "), s.ctx, engine,
                        s.selectedJobId, s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.selectedWorkdayTab, s.currentView,
                    )(this)
                }
            }
        }
        // Refresh is disabled while the directory is loading, and its label follows the same flag.
        OutlinedButton(onClick = onRefreshDirectory, enabled = !directoryLoading, modifier = Modifier.fillMaxWidth()) {
            RefreshButtonLabel(directoryLoading)(this)
        }
        SecondaryActionButton("Log out", onClick = onLogout)
    }
}
