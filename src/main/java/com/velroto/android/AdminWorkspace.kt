/*
 * Builds the management workspace. AndroidAdminHome loads one AndroidAdminSnapshot from the
 * repository and passes parts of it to the tab picked in the bottom bar. The jobs and review tabs
 * save through the repository and then call a shared reload that bumps a counter, which restarts
 * the load so every tab gets fresh data. The tab choice, snapshot, loading flag and error text are
 * state held in AndroidAdminHome, and children get them only as parameters. The lower half holds
 * small drawing pieces (metric tiles, map, rows, chips, toggles) that the tabs and the home items
 * reuse.
 */
package com.velroto.android

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The management workspace: dashboard, live team, jobs, review and the week's timesheets. */
@Composable
internal fun AndroidAdminHome(repository: AndroidAdminRepository, onEmployeeWorkspace: () -> Unit, onSignOut: () -> Unit) {
    // Read from shared preferences on each recomposition. readPref gives an empty string when the
    // key was never written, and AdminHomeTab then hides the business line.
    val businessName = readPref(LocalContext.current, "velroto_business_name")
    val tab = remember { mutableStateOf(AdminTab.HOME) }
    // Remembered once so every child gets the same lambda. It only writes the tab state, so
    // switching tabs never triggers a reload.
    val selectTab: (AdminTab) -> Unit = remember { { tab.value = it } }
    val snapshot = remember { mutableStateOf(AndroidAdminSnapshot()) }
    val loading = remember { mutableStateOf(true) }
    // An empty string means no error, and the readers below treat any blank string the same way.
    val error = remember { mutableStateOf("") }
    // Every save bumps this, which loads the whole workspace again.
    val reloadNonce = remember { mutableStateOf(0) }
    val reload: () -> Unit = remember { { reloadNonce.value++ } }
    // Keyed on the counter, so each change cancels a running load and starts a new one. The first
    // composition runs it once with key 0. A failed load keeps the previous snapshot, so the tabs
    // keep showing the last good data beneath the error.
    LaunchedEffect(reloadNonce.value) {
        // Loading is raised and the error cleared before the call, so the home tab shows the
        // spinner instead of an old message.
        loading.value = true
        error.value = ""
        repository.load()
            .onSuccess { snapshot.value = it }
            .onFailure { error.value = it.message ?: "The Management workspace could not load." }
        // Reached after both outcomes, because onSuccess and onFailure only observe the Result.
        loading.value = false
    }
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Box(Modifier.weight(1f)) {
            // Only the chosen tab is composed. Leaving the jobs or review tab drops its remembered
            // state, such as an open schedule form or an open review.
            when (tab.value) {
                AdminTab.HOME -> AdminHomeTab(businessName, snapshot.value, loading.value, error.value, selectTab)
                AdminTab.LIVE -> AppSurface("Live team", businessName) {
                    // The map gets a no-op click here because it is already on the live tab, while
                    // the home map opens this tab.
                    AdminMap(snapshot.value.team, Modifier.fillMaxWidth().height(300.dp), AdminNoopAction)
                    snapshot.value.team.forEach { AdminMemberRow(it, Modifier) }
                }
                AdminTab.JOBS -> AdminJobsTab(businessName, snapshot.value, repository, reload)
                AdminTab.REVIEW -> AdminReviewTab(businessName, snapshot.value.reviews, repository, reload)
                // The More tab receives no repository and no reload, so nothing on it can trigger
                // a reload.
                AdminTab.MORE -> AdminMoreTab(businessName, snapshot.value.timesheets, onEmployeeWorkspace, onSignOut)
            }
        }
        Row(Modifier.fillMaxWidth().background(Color.White).padding(vertical = 8.dp)) {
            // Each enum constant gets one equal-width slot, in declaration order. The selected tab
            // is drawn blue and the rest muted.
            AdminTab.values().forEach { item ->
                val color = if (item == tab.value) DDModernBlue else DDMuted
                Column(Modifier.weight(1f).clickable { selectTab(item) }, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(item.glyph, color = color)
                    Text(item.title, color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Builds the dashboard as lazy items in a fixed order: header, load state, metrics, attention,
 * map, activity title, one row per member, then the review button.
 */
@Composable
private fun AdminHomeTab(businessName: String, snapshot: AndroidAdminSnapshot, loading: Boolean, error: String, selectTab: (AdminTab) -> Unit) {
    val team = snapshot.team
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(top = 32.dp, bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Column(Modifier.padding(horizontal = 14.dp)) {
                Text("Management", color = DDModernNavy, fontWeight = FontWeight.Black, fontSize = 26.sp)
                if (businessName.isNotBlank()) Text(businessName, color = DDModernSlate, fontWeight = FontWeight.Bold)
            }
        }
        item { AdminHomeLoadStateContent(loading, error).invoke(this) }
        item { AdminHomeMetricsItem(snapshot).invoke(this) }
        item { with(AdminAttentionItem(snapshot)) { AdminAttentionItem() } }
        item { AdminHomeMapItem(snapshot, selectTab).invoke(this) }
        item { AdminHomeTeamActivityTitleItem(selectTab).invoke(this) }
        // Member rows are keyed by AdminHomeMemberKey, so the lazy list keeps each row's identity
        // when a reload reorders the team. Keys must be unique within a lazy list.
        items(team.size, key = { AdminHomeMemberKey(team[it]) }) { index -> with(AdminMemberItem(team)) { AdminMemberItem(index) } }
        item { with(AdminReviewButtonItem(selectTab)) { AdminReviewButtonItem() } }
    }
}

@Composable
private fun AdminJobsTab(businessName: String, snapshot: AndroidAdminSnapshot, repository: AndroidAdminRepository, onSaved: () -> Unit) {
    val ctx = LocalContext.current
    // This one scope is shared by the schedule form and the create sheet, so their saves are
    // cancelled if this tab leaves the composition.
    val scope = rememberCoroutineScope()
    val creating = remember { mutableStateOf(false) }
    // The id of the one job whose schedule form is open.
    val rescheduling = remember { mutableStateOf("") }
    AppSurface("Jobs", businessName) {
        PrimaryActionButton("Create job") { creating.value = true }
        snapshot.jobs.forEach { job ->
            val phone = job.raw.optString("contactPhone")
            SectionCard(job.title) {
                // Blank parts are dropped and repeats removed. For example, client "North Hall",
                // site "North Hall" and an empty address give just "North Hall".
                Text(listOf(job.client, job.site, job.address).filter { it.isNotBlank() }.distinct().joinToString(" · "), color = DDModernSlate)
                Text("${job.date} ${job.time} · ${job.durationMinutes} min · ${job.priority}", color = DDModernSlate)
                // joinToString separates names with commas and gives an empty string when there
                // are no employees, and ifBlank turns that into Unassigned.
                Text("Team: ${job.employees.joinToString().ifBlank { "Unassigned" }}", color = DDModernSlate)
                // Any status other than in_progress, including complete, gets the blue pill.
                PillText(job.status, if (job.status == "in_progress") AdminOrange else DDModernBlue)
                // The whole padded row is the tap target, and both the action and the label
                // receive the same phone value.
                Row(Modifier.clickable(onClick = AdminJobCardCallAction(ctx, phone)).padding(vertical = 6.dp)) { AdminJobCardPhoneLabel(phone) }
                // Tapping Reschedule on another job closes this form, because setting a new id
                // replaces the old one.
                if (rescheduling.value == job.id) {
                    // The id is cleared before onSaved, so the form closes while the reload is
                    // still running.
                    AdminScheduleForm(job, snapshot.team, scope, repository, onCancel = { rescheduling.value = "" }) {
                        rescheduling.value = ""
                        onSaved()
                    }
                } else {
                    SecondaryActionButton("Reschedule") { rescheduling.value = job.id }
                }
            }
        }
    }
    // Dismissing and saving both close the sheet by clearing the flag, and only a save also
    // reloads.
    if (creating.value) {
        AdminCreateJobSheet(snapshot.team, scope, repository, onDismiss = { creating.value = false }) {
            creating.value = false
            onSaved()
        }
    }
}

/** Moves a job to another date and time, or to another employee. */
@Composable
private fun AdminScheduleForm(
    job: AndroidAdminJob,
    team: List<AndroidAdminMember>,
    scope: CoroutineScope,
    repository: AndroidAdminRepository,
    onCancel: () -> Unit,
    onSaved: () -> Unit,
) {
    // The fields are seeded from the job once. remember has no key, so if the same form stays open
    // across a reload, it keeps the edited values.
    val date = remember { mutableStateOf(job.date) }
    val time = remember { mutableStateOf(job.time) }
    // Only the first assigned employee is preselected. An empty list starts on Unassigned, whose
    // value is the empty string.
    val employee = remember { mutableStateOf(job.employees.firstOrNull().orEmpty()) }
    val working = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    DDWorkflowTextField(date.value, { date.value = it }, "Date")
    DDWorkflowTextField(time.value, { time.value = it }, "Time")
    // Each option pairs a shown name with a stored id. Unassigned stores an empty string, and that
    // is what updateSchedule receives when no one is chosen.
    CodeDropdown("Assign to", listOf("Unassigned" to "") + team.map { it.name to it.id }, employee.value) { employee.value = it }
    if (error.value.isNotBlank()) Text(error.value, color = AdminRed, fontSize = 12.sp)
    // The button is disabled while working, so a second tap cannot start an overlapping save.
    PrimaryActionButton(if (working.value) "Saving..." else "Save schedule", enabled = !working.value) {
        working.value = true
        error.value = ""
        // The save runs on the jobs tab's scope rather than one owned by this form, so it keeps
        // running after onSaved removes the form.
        scope.launch {
            // Date and time are passed exactly as typed, with no parsing here.
            repository.updateSchedule(job, date.value, time.value, employee.value)
                .onSuccess { onSaved() }
                .onFailure { error.value = it.message ?: "The schedule could not be saved." }
            working.value = false
        }
    }
    SecondaryActionButton("Cancel", onClick = onCancel)
}

/** The create-job sheet; its form starts empty each time it opens. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AdminCreateJobSheet(
    team: List<AndroidAdminMember>,
    scope: CoroutineScope,
    repository: AndroidAdminRepository,
    onDismiss: () -> Unit,
    onSaved: () -> Unit,
) {
    // These helpers build fresh state. Each call is wrapped in its own remember below, so every
    // field keeps one state object across recompositions.
    val text = { value: String -> mutableStateOf(value) }
    val flag = { mutableStateOf(false) }
    // skipPartiallyExpanded opens the sheet fully at once instead of stopping halfway.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        CreateJobCardContent(
            onDismiss = onDismiss,
            client = remember { text("") },
            title = remember { text("") },
            description = remember { text("") },
            address = remember { text("") },
            date = remember { text(LocalDate.now().toString()) },
            time = remember { text("08:00") },
            duration = remember { mutableStateOf(120) },
            team = team,
            employee = remember { text("") },
            priority = remember { text("Medium") },
            recurring = remember { flag() },
            beforePhoto = remember { flag() },
            afterPhoto = remember { flag() },
            jobNotes = remember { flag() },
            clientApproval = remember { flag() },
            error = remember { text("") },
            saving = remember { flag() },
            scope = scope,
            repository = repository,
            onSaved = onSaved,
        )
    }
}

/**
 * Shows either the review list or one open review, never both. The open state holds the chosen
 * job.
 */
@Composable
private fun AdminReviewTab(businessName: String, reviews: List<AndroidAdminJob>, repository: AndroidAdminRepository, onSaved: () -> Unit) {
    val open = remember { mutableStateOf<AndroidAdminJob?>(null) }
    // Copied into a local val so the null check can smart-cast. A state's value property cannot be
    // smart-cast directly.
    val listed = open.value
    if (listed != null) {
        AdminReviewScreen(listed, repository, onClose = { open.value = null }) {
            open.value = null
            onSaved()
        }
        // Returning early keeps the list out of the composition while a review is open.
        return
    }
    AppSurface("Review", businessName) {
        if (reviews.isEmpty()) Text("No completed work waiting.", color = DDModernSlate)
        reviews.forEach { job ->
            SectionCard(job.title) {
                Text("${job.client} · ${job.date}", color = DDModernSlate)
                Text("Before photos ${job.beforeCount} · After photos ${job.afterCount} · Notes ${job.noteCount}", color = DDModernSlate)
                // Any status other than approved, such as pending or rework, shows orange.
                PillText(job.reviewStatus, if (job.reviewStatus == "approved") AdminGreen else AdminOrange)
                PrimaryActionButton("Open review") { open.value = job }
            }
        }
    }
}

/** One job's completed work, loaded fresh, with a comment and the approve / rework decision. */
@Composable
private fun AdminReviewScreen(listed: AndroidAdminJob, repository: AndroidAdminRepository, onClose: () -> Unit, onSaved: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Starts from the listed copy so the screen has content at once. The freshly loaded record
    // then replaces it.
    val job = remember { mutableStateOf(listed) }
    val comment = remember { mutableStateOf("") }
    val working = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    // Keyed on the id, so opening a different job reloads but recomposing the same job does not. A
    // failed load leaves the listed copy on screen with the error.
    LaunchedEffect(listed.id) {
        repository.loadReview(listed.id)
            .onSuccess { job.value = it }
            .onFailure { error.value = it.message ?: "The job record could not be loaded." }
    }
    AppSurface(job.value.title, job.value.client) {
        SectionCard("Completed work") {
            Text(listOf(job.value.site, job.value.address).filter { it.isNotBlank() }.distinct().joinToString(" · "), color = DDModernSlate)
            if (job.value.description.isNotBlank()) Text(job.value.description)
            Text("Team: ${job.value.employees.joinToString()}", color = DDModernSlate)
            Text("Before photos ${job.value.beforeCount} · After photos ${job.value.afterCount} · Notes ${job.value.noteCount}", color = DDModernSlate)
            PillText(job.value.reviewStatus, AdminOrange)
        }
        DDWorkflowTextField(comment.value, { comment.value = it }, "Review comment")
        if (error.value.isNotBlank()) Text(error.value, color = AdminRed, fontSize = 12.sp)
        // Both decision buttons read the same working flag, so while a save runs neither can be
        // pressed. The Back button stays enabled.
        AssistantPrimaryActionButton("Approve", enabled = !working.value, onClick = SubmitApprovedReviewAction(scope, repository, onSaved, job, comment, working, error))
        SecondaryActionButton("Send back for rework", enabled = !working.value, onClick = SubmitUnapprovedReviewAction(scope, repository, onSaved, job, comment, working, error))
        SecondaryActionButton("Back", onClick = onClose)
    }
}

/**
 * Raises working and clears the error before launching, trims the comment, then lowers working
 * after either outcome. onSaved runs only on success. The caller's scope owns the call, so it is
 * cancelled if that scope ends.
 */
internal fun submitReview(
    scope: CoroutineScope,
    repository: AndroidAdminRepository,
    jobId: String,
    approved: Boolean,
    comment: String,
    setWorking: (Boolean) -> Unit,
    setError: (String) -> Unit,
    onSaved: () -> Unit,
) {
    setWorking(true)
    setError("")
    scope.launch {
        // A comment of only spaces is sent as an empty string after trimming.
        repository.review(jobId, approved, comment.trim())
            .onSuccess { onSaved() }
            .onFailure { setError(it.message ?: "The review could not be saved.") }
        setWorking(false)
    }
}

@Composable
private fun AdminMoreTab(businessName: String, timesheets: List<AndroidAdminTimesheet>, onEmployeeWorkspace: () -> Unit, onSignOut: () -> Unit) {
    AppSurface("More", businessName) {
        SectionCard("Timesheets this week") {
            if (timesheets.isEmpty()) Text("No workdays recorded this week.", color = DDModernSlate)
            // Worked example: 36 regular plus 6 overtime hours gives 42 / 40 = 1.05, which is
            // clamped to a full ring. 20 hours in total gives a half ring.
            timesheets.forEach { sheet ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The ring fills toward a 40-hour week.
                    Canvas(Modifier.size(40.dp), onDraw = AdminEfficiencyRingDraw(((sheet.regular + sheet.overtime) / 40.0).toFloat().coerceIn(0f, 1f)))
                    Column(Modifier.weight(1f)) {
                        Text(sheet.name, color = DDModernNavy, fontWeight = FontWeight.Bold)
                        // Hours are shown to one decimal, so 38.46 becomes 38.5. format uses the
                        // default locale, so the decimal mark follows the device setting.
                        Text("%.1f h regular · %.1f h overtime".format(sheet.regular, sheet.overtime), color = DDModernSlate)
                        Text("${sheet.days} days · ${sheet.status}", color = DDModernSlate, fontSize = 12.sp)
                    }
                }
            }
        }
        PrimaryActionButton("Employee Workspace", onClick = onEmployeeWorkspace)
        SecondaryActionButton("Log out", onClick = onSignOut)
    }
}

// ── Admin primitives ────────────────────────────────────────────

@Composable
internal fun AdminMetric(label: String, count: Int, color: Color, modifier: Modifier) {
    // mergeDescendants makes accessibility services read the number and the label as one item.
    Column(modifier.background(Color.White, RoundedCornerShape(14.dp)).padding(12.dp).semantics(mergeDescendants = true) {}) {
        Text("$count", color = color, fontSize = 28.sp, fontWeight = FontWeight.Black)
        Text(label, color = DDModernSlate, fontSize = 12.sp)
    }
}

@Composable
internal fun AdminAttention(count: Int, label: String, color: Color, modifier: Modifier) {
    // The background is the accent colour at 12% alpha. The two texts are merged for
    // accessibility, as in AdminMetric.
    Row(
        modifier.background(color.copy(alpha = 0.12f), RoundedCornerShape(14.dp)).padding(12.dp).semantics(mergeDescendants = true) {},
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("$count", color = color, fontSize = 22.sp, fontWeight = FontWeight.Black)
        Text(label, color = DDModernNavy, fontSize = 12.sp)
    }
}

/** Team members placed by their last coordinates inside the box that holds them all. */
@Composable
internal fun AdminMap(team: List<AndroidAdminMember>, modifier: Modifier, onClick: () -> Unit) {
    // Members missing either coordinate are left off the map but still counted in the total below.
    val located = team.filter { it.latitude != null && it.longitude != null }
    Box(modifier.background(Color(0xFFE3EAF2), RoundedCornerShape(16.dp)).clickable(onClick = onClick)) {
        Canvas(Modifier.fillMaxSize().padding(24.dp)) {
            // The non-null asserts hold because located was filtered on both coordinates.
            val lats = located.map { it.latitude!! }
            val lngs = located.map { it.longitude!! }
            // min and max are taken over located members only, and each longitude maps to 0..1 of
            // the padded canvas width. For example, longitudes 10, 12 and 14 give x values of 0,
            // 0.5 and 1.
            located.forEach { member ->
                // A single point (or a flat spread) sits in the middle.
                val x = ((member.longitude!! - lngs.min()) / (lngs.max() - lngs.min())).takeIf { it.isFinite() } ?: 0.5
                // Latitude is flipped so the largest latitude is drawn at the top. For latitudes
                // 50 to 52, a member at 52 gets y = 0 and one at 50 gets y = 1. A zero range gives
                // 0/0, which is NaN and falls back to 0.5.
                val y = ((lats.max() - member.latitude!!) / (lats.max() - lats.min())).takeIf { it.isFinite() } ?: 0.5
                // The 24dp canvas padding keeps 9dp dots at the edges inside the grey box.
                drawCircle(member.color, radius = 9.dp.toPx(), center = Offset(size.width * x.toFloat(), size.height * y.toFloat()))
            }
        }
        // Example: a team of 5 with 3 located members shows "3 of 5 on the map".
        Text("${located.size} of ${team.size} on the map", Modifier.align(Alignment.BottomStart).padding(10.dp), color = DDModernSlate, fontSize = 12.sp)
    }
}

@Composable
internal fun AdminSectionTitle(title: String, actionText: String, onAction: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), color = DDModernNavy, fontWeight = FontWeight.Black, fontSize = 18.sp)
        // A blank action text hides the link, so onAction can never be triggered.
        if (actionText.isNotBlank()) Text(actionText, Modifier.clickable(onClick = onAction), color = DDModernBlue, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun AdminMemberRow(member: AndroidAdminMember, modifier: Modifier) {
    Row(
        modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp)).padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(12.dp).background(member.color, CircleShape))
        Column(Modifier.weight(1f)) {
            Text(member.name, color = DDModernNavy, fontWeight = FontWeight.Bold)
            // Blank parts are dropped so no stray separators appear. Unlike the job card, repeated
            // parts are kept.
            Text(listOf(member.activity, member.client, member.location).filter { it.isNotBlank() }.joinToString(" · "), color = DDModernSlate)
            Text("${member.elapsed} · ${member.sync}", color = DDMuted, fontSize = 12.sp)
        }
    }
}

@Composable
internal fun AdminLoadState(loading: Boolean, error: String) {
    Column(Modifier.padding(horizontal = 14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Either line, both lines or neither may show. With no loading and no error, the column is
        // empty.
        if (loading) CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 3.dp)
        if (error.isNotBlank()) Text(error, color = AdminRed, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun AdminChip(label: String, selected: Boolean, modifier: Modifier = Modifier) {
    Text(
        label,
        modifier.background(if (selected) AdminYellow else Color(0xFFE8ECF2), RoundedCornerShape(50)).padding(horizontal = 12.dp, vertical = 6.dp),
        color = if (selected) Color.Black else DDModernNavy,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        fontSize = 13.sp,
    )
}

@Composable
internal fun AdminToggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = DDModernNavy)
        Switch(checked, onChange)
    }
}
