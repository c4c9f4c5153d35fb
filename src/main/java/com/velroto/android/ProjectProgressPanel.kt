/*
 * Compose screens for recording quantity progress against a worker's project job and for following
 * each saved report through delivery and office review. ProjectContextSummary shows the downloaded
 * readiness details. ProjectProgressPanel saves a quantity delta through ProjectProgressStore,
 * starts SyncManager.upload, then reads the record back to report its state. refreshLocal copies
 * one job's reports and the scope-wide unreadable count into Compose state. ProjectProgressInbox
 * lists reports for every job in the account scope. Both screens poll the store every three
 * seconds while they are composed, so states written by background delivery appear without any
 * user action.
 */
package com.velroto.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velroto.android.data.ProjectAccountScope
import com.velroto.android.data.ProjectProgressStore
import com.velroto.android.data.SavedProjectProgress
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerProjectContext
import com.velroto.android.data.WorkerProjectService
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ProjectContextSummary(
    context: WorkerProjectContext
) {
    // Shows the read-only readiness details for one job and milestone; optional parts are left out
    // rather than shown empty.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Blank parts are dropped before joining, so there is no dangling separator. For example,
        // number "P-12" with a blank name gives "P-12", and two blank parts give an empty line.
        Text(
            listOf(
                context.projectNumber,
                context.projectName
            ).filter(String::isNotBlank).joinToString(" · "),
            fontWeight = FontWeight.Bold
        )

        // Copying the property into a local value lets the null check below smart-cast it to a
        // non-null String.
        val milestoneTitle = context.milestoneTitle
        Text(
            if (milestoneTitle == null) {
                "Project work — milestone not assigned"
            } else {
                "Milestone: $milestoneTitle"
            }
        )

        // Underscores in the readiness code become spaces, so "not_ready" is shown as "not ready".
        Text(
            "Last downloaded readiness: ${context.readiness.replace('_', ' ')}"
        )

        // The blocked reason appears only when it is present and not blank, and it is drawn in the
        // theme's error colour.
        context.blockedReason
            ?.takeIf(String::isNotBlank)
            ?.let { reason ->
                Text(
                    reason,
                    color = MaterialTheme.colorScheme.error
                )
            }

        // holdUntil is printed through its string form, with no formatting of its own.
        context.holdUntil?.let {
            Text("Hold until: $it")
        }

        // The waiting line is left out entirely when there are no dependencies.
        if (context.dependencyTitles.isNotEmpty()) {
            Text(
                "Waiting for: " +
                    context.dependencyTitles.joinToString(", ")
            )
        }
    }
}

/**
 * Editing panel for one job context. workerToken is used only to re-download contexts,
 * evidencePhotoIds is passed through to each save, and onContextRefreshed hands a newer context
 * back to the caller.
 */
@Composable
fun ProjectProgressPanel(
    context: WorkerProjectContext,
    workerToken: String,
    evidencePhotoIds: List<String>,
    syncManager: SyncManager,
    onContextRefreshed: (WorkerProjectContext) -> Unit
) {
    val appContext = LocalContext.current
    // The store is created once for this composition and is reused across recompositions; it has
    // no key, so it stays bound to the first context value.
    val progressStore = remember { ProjectProgressStore(appContext) }
    // The scope is looked up again on every recomposition. It is used as a remember and effect
    // key, so an unequal scope resets jobProgress and restarts polling.
    val accountScope = WorkerProjectService.scope(appContext)
    val coroutineScope = rememberCoroutineScope()

    // quantity and notes are keyed on job and milestone, so switching to another job or milestone
    // clears the typed values.
    val quantity = remember(
        context.jobId,
        context.milestoneId
    ) {
        mutableStateOf("")
    }

    val notes = remember(
        context.jobId,
        context.milestoneId
    ) {
        mutableStateOf("")
    }

    // These two are keyed on the job only, so the checkbox and status text survive a milestone
    // change within the same job.
    val attachCurrentPhotos = remember(context.jobId) {
        mutableStateOf(true)
    }
    val statusMessage = remember(context.jobId) {
        mutableStateOf("")
    }
    // One busy flag is shared by the save and refresh actions. It disables both buttons and drives
    // the "Refreshing…" label during either action.
    val busy = remember { mutableStateOf(false) }

    // Starts empty for each scope and job pair and is filled by the first pass of the polling
    // loop.
    val jobProgress = remember(
        accountScope,
        context.jobId
    ) {
        mutableStateOf(emptyList<SavedProjectProgress>())
    }

    // This value has no key; every refreshLocal call overwrites it.
    val unreadableCount = remember {
        mutableStateOf(0)
    }

    // Poll the local store so delivery status changes appear without user action.
    LaunchedEffect(
        accountScope,
        context.jobId
    ) {
        // The loop runs until the effect is cancelled, which happens when the scope or job key
        // changes or the panel leaves composition. Cancellation takes effect at the delay call.
        while (true) {
            refreshLocal(
                progressStore,
                accountScope,
                context,
                jobProgress,
                unreadableCount
            )

            // The store is read again every 3 seconds.
            delay(3_000)
        }
    }

    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                "Project progress",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )

            ProjectContextSummary(context)

            // The server total is shown only when a target exists, and a missing actual quantity
            // is shown as 0.0.
            context.targetQuantity?.let { target ->
                Text(
                    "Last server total: ${context.actualQuantity ?: 0.0} / ${target} ${context.unit}"
                )
                Text(
                    "Saved reports awaiting delivery or review are shown separately and do not change the accepted total.",
                    style = MaterialTheme.typography.bodySmall
                )
            }

            when {
                // The branches are checked in order, so a context with neither a milestone nor a
                // target shows only the milestone message and no input fields.
                context.milestoneId == null -> {
                    Text(
                        "The office must assign a milestone before quantities can be reported."
                    )
                }
                context.targetQuantity == null -> {
                    Text(
                        "The office must set a measurable target before quantities can be reported."
                    )
                }
                else -> {
                    // This is advice only: the fields and the save button stay available even when
                    // the job cannot start or report progress.
                    if (
                        !context.canStart ||
                        !context.canReportProgress
                    ) {
                        Text(
                            "Progress already carried out can be saved; the office may need to review it before the quantity is accepted."
                        )
                    }

                    // The text is kept raw and is parsed only when the user saves.
                    OutlinedTextField(
                        value = quantity.value,
                        onValueChange = { quantity.value = it },
                        label = {
                            Text(
                                "Quantity added (${context.unit})"
                            )
                        },
                        supportingText = {
                            Text("Enter only the quantity completed since the last report.")
                        },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )

                    OutlinedTextField(
                        value = notes.value,
                        onValueChange = {
                            notes.value = it
                        },
                        label = {
                            Text("Pack, GRN, or delivery note")
                        },
                        modifier = Modifier.fillMaxWidth()
                    )

                    Row(
                        verticalAlignment = Alignment.Top
                    ) {
                        // The checkbox only sets the attachCurrentPhotos flag. The full photo list
                        // is always passed to saveProgress.
                        Checkbox(
                            checked = attachCurrentPhotos.value,
                            onCheckedChange = {
                                attachCurrentPhotos.value = it
                            }
                        )

                        // Duplicate ids are counted once, so ["a", "b", "a"] reads "Attach 2
                        // current job photo(s)". The list passed to saveProgress still has the
                        // duplicates.
                        Text(
                            "Attach ${
                                evidencePhotoIds
                                    .distinct()
                                    .size
                            } current job photo(s). Use Manage Photos to capture evidence."
                        )
                    }

                    // Saving needs a valid account scope and no other action running.
                    Button(
                        onClick = {
                            coroutineScope.launch {
                                busy.value = true

                                try {
                                    val request =
                                        progressStore.saveProgress(
                                            context = context,
                                            quantityDelta =
                                                quantity.value
                                                    .toDoubleOrNull(),
                                            notes = notes.value,
                                            evidencePhotoIds =
                                                evidencePhotoIds,
                                            attachCurrentPhotos =
                                                attachCurrentPhotos.value
                                        )

                                    // The inputs are cleared only after saveProgress returns. If
                                    // it throws, the typed values stay for another attempt.
                                    quantity.value = ""
                                    notes.value = ""
                                    attachCurrentPhotos.value = true

                                    statusMessage.value =
                                        "Progress saved locally and added to the delivery queue."

                                    // The list is refreshed before the upload, so the new queued
                                    // record appears even if the upload is slow or throws.
                                    refreshLocal(
                                        progressStore,
                                        accountScope,
                                        context,
                                        jobProgress,
                                        unreadableCount
                                    )

                                    // The retry buttons call upload from plain click handlers, so
                                    // it is an ordinary function. Here it finishes before the
                                    // record is read back.
                                    syncManager.upload()

                                    // The record is read back by its client event id to see what
                                    // state the upload left it in.
                                    val latest =
                                        progressStore.load(
                                            accountScope,
                                            request.clientEventId
                                        )

                                    // A null or unrecognised state keeps the "saved locally"
                                    // message. For example, "pending" and "review_required" both
                                    // show the review message.
                                    statusMessage.value =
                                        when (latest?.state) {
                                            "applied" ->
                                                "Progress accepted by the office and reflected in the server total."
                                            "review_required",
                                            "pending" ->
                                                "Progress saved for office review and delivery."
                                            "needs_attention" ->
                                                "The office needs to resolve this saved progress record."
                                            "rejected" ->
                                                "The office could not accept this quantity. The record has been kept."
                                            else ->
                                                statusMessage.value
                                        }

                                    refreshLocal(
                                        progressStore,
                                        accountScope,
                                        context,
                                        jobProgress,
                                        unreadableCount
                                    )
                                } catch (error: Exception) {
                                    // An exception from upload or load arrives here too, after the
                                    // record is already saved and the inputs cleared. In that case
                                    // the error message replaces the saved message.
                                    statusMessage.value =
                                        error.message
                                            ?: "The progress record could not be saved."
                                } finally {
                                    // busy is cleared on every path, so the buttons become usable
                                    // again.
                                    busy.value = false
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled =
                            accountScope.isValid &&
                                !busy.value
                    ) {
                        Text("Save progress")
                    }
                }
            }

            // Re-downloads readiness for this job and pushes any queued reports. It does not
            // depend on the scope being valid.
            OutlinedButton(
                onClick = {
                    coroutineScope.launch {
                        busy.value = true

                        try {
                            // All contexts for the token are fetched. The first one with the same
                            // job id (ignoring case) and an equal milestone id, including both
                            // being null, is chosen.
                            val refreshed =
                                WorkerProjectService.fetchContexts(
                                    workerToken
                                ).firstOrNull {
                                    it.jobId.equals(
                                        context.jobId,
                                        ignoreCase = true
                                    ) &&
                                        it.milestoneId ==
                                            context.milestoneId
                                }

                            // If nothing matches, the caller keeps showing the current context and
                            // no error is raised.
                            if (refreshed != null) {
                                onContextRefreshed(refreshed)
                            }

                            // The upload is skipped when nothing is queued in this scope.
                            if (
                                progressStore.queuedCount(
                                    accountScope
                                ) > 0
                            ) {
                                syncManager.upload()
                            }

                            refreshLocal(
                                progressStore,
                                accountScope,
                                context,
                                jobProgress,
                                unreadableCount
                            )

                            // This message is set only after every step above has succeeded; any
                            // exception goes to the catch instead.
                            statusMessage.value =
                                "Readiness and saved progress statuses have been refreshed."
                        } catch (error: Exception) {
                            statusMessage.value =
                                error.message
                                    ?: "Project readiness could not be refreshed."
                        } finally {
                            busy.value = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value
            ) {
                // Because busy is shared, this label also reads "Refreshing…" while a save is
                // running.
                Text(
                    if (busy.value) {
                        "Refreshing…"
                    } else {
                        "Refresh readiness and statuses"
                    }
                )
            }

            if (statusMessage.value.isNotBlank()) {
                Text(statusMessage.value)
            }

            // The count covers the whole account scope, not only this job, as refreshLocal shows.
            if (unreadableCount.value > 0) {
                Text(
                    "${unreadableCount.value} saved progress file(s) could not be read. They have been kept on this device.",
                    color = MaterialTheme.colorScheme.error
                )
            }

            // At most 15 reports are shown, in the order the store returns them, and records
            // beyond that are not listed.
            jobProgress.value
                .take(15)
                .forEach { progress ->
                    val stateText =
                        when (progress.state) {
                            "applied" ->
                                "Accepted"
                            "rejected" ->
                                "Not accepted — record retained"
                            "needs_attention" ->
                                "Delivery conflict — record retained"
                            "review_required" ->
                                "Waiting for office review"
                            else ->
                                "Saved — pending delivery"
                        }

                    // The delta is printed in Kotlin's default Double form, so 5.0 shows as "5.0".
                    Text(
                        "${progress.request.quantityDelta} ${progress.request.unit} · $stateText",
                        fontWeight = FontWeight.Bold
                    )

                    if (progress.request.notes.isNotBlank()) {
                        Text(progress.request.notes)
                    }

                    // The receipt's reason takes priority; lastError is shown only when there is
                    // no receipt reason.
                    val reason =
                        progress.receipt?.reason
                            ?: progress.lastError

                    reason?.let {
                        Text(
                            it,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }

                    // Only needs_attention records can be retried; rejected ones get no button.
                    if (
                        progress.state ==
                        "needs_attention"
                    ) {
                        // The retry steps run directly in the click handler, not in a coroutine,
                        // and this button is not disabled by busy.
                        OutlinedButton(
                            onClick = {
                                progressStore
                                    .retryNeedsAttention(
                                        accountScope,
                                        progress.request.clientEventId
                                    )

                                syncManager.upload()

                                refreshLocal(
                                    progressStore,
                                    accountScope,
                                    context,
                                    jobProgress,
                                    unreadableCount
                                )
                            }
                        ) {
                            Text(
                                "Retry this delivery"
                            )
                        }
                    }
                }
        }
    }
}

/**
 * Reloads every report for the scope and keeps those whose job id matches, ignoring case.
 * Milestone is not checked, so reports for all milestones of the job appear. The unreadable count
 * is taken for the whole scope.
 */
internal fun refreshLocal(
    store: ProjectProgressStore,
    scope: ProjectAccountScope,
    context: WorkerProjectContext,
    localProgress: MutableState<List<SavedProjectProgress>>,
    unreadable: MutableState<Int>
) {
    localProgress.value = store
        .reports(scope)
        .filter {
            it.request.jobId.equals(
                context.jobId,
                ignoreCase = true
            )
        }

    unreadable.value =
        store.unreadableCount(scope)
}

/**
 * Summary card of saved reports across all jobs in the account scope. It renders nothing while the
 * store has no reports.
 */
@Composable
fun ProjectProgressInbox(
    syncManager: SyncManager
) {
    val appContext = LocalContext.current
    val accountScope =
        WorkerProjectService.scope(appContext)
    // This is a separate store instance from the panel's, and it reads the same account scope.
    val store = remember {
        ProjectProgressStore(appContext)
    }
    val coroutineScope = rememberCoroutineScope()
    // Keyed on the scope, so a change of account starts again from an empty list.
    val reports = remember(accountScope) {
        mutableStateOf(
            emptyList<SavedProjectProgress>()
        )
    }
    val busy = remember {
        mutableStateOf(false)
    }

    // Unlike the panel, this loop keeps the unfiltered list and does not track unreadable files.
    LaunchedEffect(accountScope) {
        while (true) {
            reports.value = store.reports(accountScope)
            delay(3_000)
        }
    }

    // The polling effect is set up above this return, so it keeps running while the card is
    // hidden, and the card appears once a report exists.
    if (reports.value.isEmpty()) return

    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                "Saved project reports",
                fontWeight = FontWeight.Bold
            )

            // Only exact state strings are counted; applied records and any unrecognised state are
            // in none of the three totals.
            val pendingCount =
                reports.value.count {
                    it.state ==
                        "pending"
                }

            val reviewCount =
                reports.value.count {
                    it.state ==
                        "review_required"
                }

            // Rejected and needs_attention both count as needing attention. States [pending,
            // rejected, needs_attention, applied] give 1 pending, 0 review, 2 attention.
            val attentionCount =
                reports.value.count {
                    it.state ==
                        "needs_attention" ||
                        it.state ==
                        "rejected"
                }

            Text(
                "$pendingCount pending delivery · $reviewCount waiting for office review · $attentionCount needing attention"
            )

            // At most 10 reports are listed, even though the totals above cover every report.
            reports.value
                .take(10)
                .forEach { progress ->
                    val stateText =
                        when (progress.state) {
                            "applied" ->
                                "Accepted"
                            "review_required" ->
                                "Office review"
                            "rejected" ->
                                "Not accepted — kept"
                            "needs_attention" ->
                                "Delivery conflict — kept"
                            else ->
                                "Pending delivery"
                        }

                    // The job id is included because this list mixes reports from different jobs.
                    Text(
                        "${progress.request.jobId} · ${progress.request.quantityDelta} ${progress.request.unit} · $stateText"
                    )

                    val reason =
                        progress.receipt?.reason
                            ?: progress.lastError

                    reason?.let {
                        Text(
                            it,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }

                    if (
                        progress.state ==
                        "needs_attention"
                    ) {
                        // As in the panel, retry runs in the click handler itself and then reloads
                        // the full list right away.
                        OutlinedButton(
                            onClick = {
                                store.retryNeedsAttention(
                                    accountScope,
                                    progress.request.clientEventId
                                )

                                syncManager.upload()

                                reports.value =
                                    store.reports(
                                        accountScope
                                    )
                            }
                        ) {
                            Text("Retry")
                        }
                    }
                }

            // There is no catch here, so busy is cleared in finally, but a failure shows no
            // message on this card.
            OutlinedButton(
                onClick = {
                    coroutineScope.launch {
                        busy.value = true

                        try {
                            // Upload runs only when the scope has queued records; the list is
                            // reloaded either way.
                            if (
                                store.queuedCount(accountScope) > 0
                            ) {
                                syncManager.upload()
                            }

                            reports.value =
                                store.reports(
                                    accountScope
                                )
                        } finally {
                            busy.value = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value
            ) {
                Text(
                    if (busy.value) {
                        "Refreshing…"
                    } else {
                        "Refresh saved reports"
                    }
                )
            }
        }
    }
}
