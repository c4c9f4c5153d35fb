/*
 * Renders a scrolling form for a pending accommodation that must be recorded before the workday
 * continues, collecting a name, location, amount, optional subsistence amount and receipt proof.
 * Every value lives in caller-owned MutableState or snapshot collections: text fields write back
 * through change-handler objects, receipt buttons hand launchers to action objects, and the
 * receipt count reads the shared id list. Saving goes to a single action that also receives the
 * job, workshop, navigation and sync state, so the card keeps no state of its own.
 */
package com.velroto.android

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.LocalRecordStore
import com.velroto.android.data.PendingAccommodationState
import com.velroto.android.data.PendingAccommodationStore
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerDirectory
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.WorkdayEngine

import kotlinx.coroutines.CoroutineScope

/**
 * Takes all state hoisted from the caller; it only reads current values and passes the same state
 * objects into handlers, so a change made by any holder of them recomposes this card.
 */
@Composable
internal fun ColumnScope.AccommodationCard(
    pending: PendingAccommodationState,
    directory: WorkerDirectory,
    accommodationReceiptIds: SnapshotStateList<String>,
    accommodationErrorState: MutableState<String>,
    accommodationNameState: MutableState<String>,
    accommodationLocationState: MutableState<String>,
    accommodationAmountState: MutableState<String>,
    subsistenceAmountState: MutableState<String>,
    nextAttachmentTargetState: MutableState<String>,
    context: Context,
    errorState: MutableState<String>,
    documentScanLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    attachmentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    engine: WorkdayEngine,
    store: LocalRecordStore,
    pendingAccommodationStore: PendingAccommodationStore,
    scope: CoroutineScope,
    pendingAccommodationState: MutableState<PendingAccommodationState?>,
    activeStore: ActiveWorkdayStore,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    jobCardScanIds: SnapshotStateList<String>,
    jobCardFieldValues: SnapshotStateMap<String, String>,
    jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    jobCardRowValues: SnapshotStateMap<String, String>,
    currentViewState: MutableState<WorkdayView>,
    selectedWorkdayTabState: MutableState<WorkdayTab>,
    selectedJobIdState: MutableState<String>,
    jobIdState: MutableState<String>,
    jobClientState: MutableState<String>,
    jobSiteState: MutableState<String>,
    jobDescState: MutableState<String>,
    jobStatusState: MutableState<JobStatus>,
    workshopCategoryState: MutableState<String>,
    workshopJobState: MutableState<String>,
    workshopDescState: MutableState<String>,
    syncManager: SyncManager,
    refreshState: MutableState<Int>
) {
    // The remembered scroll state keeps the position across recompositions, and scrolling keeps
    // the whole form reachable when the subsistence field and error text lengthen it.
    Column(modifier = Modifier.padding(18.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Accommodation", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Black)
        // The stay date comes from the pending record and tells the worker which stay is being
        // recorded.
        Text("Accommodation from ${pending.stayDate} is required before this workday can continue.", color = DDModernSlate, fontWeight = FontWeight.Bold)
        // A blank error leaves the message out entirely rather than reserving space for it.
        if (accommodationErrorState.value.isNotBlank()) {
            Text(accommodationErrorState.value, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
        }

        // Each field writes through its own change-handler object wrapping the matching state;
        // amounts stay strings here, so any parsing happens outside this card.
        DDWorkflowTextField(accommodationNameState.value, AccommodationNameChanged(accommodationNameState), "Accommodation name *")
        DDWorkflowTextField(accommodationLocationState.value, AccommodationLocationChanged(accommodationLocationState), "Town / city / area *")
        DDWorkflowTextField(accommodationAmountState.value, AccommodationAmountChanged(accommodationAmountState), "Accommodation amount *")
        // The subsistence field appears only when the app configuration enables it; its state is
        // still passed to the save action either way.
        if (directory.appConfig.subsistenceEnabled) {
            DDWorkflowTextField(subsistenceAmountState.value, SubsistenceAmountChanged(subsistenceAmountState), "Subsistence amount *")
        }

        Text("Receipt / proof *", color = DDModernNavy, fontWeight = FontWeight.Black)
        // Scanning needs the context, the shared error state and the document-scan launcher; like
        // the upload button it also receives nextAttachmentTargetState, the one value both receipt
        // paths share.
        Button(
            onClick = AccommodationScanAction(
                nextAttachmentTargetDelegate = nextAttachmentTargetState,
                ctx = context,
                errorDelegate = errorState,
                documentScanLauncher = documentScanLauncher
            ),
            modifier = Modifier.fillMaxWidth(),
            content = ScanReceiptLabel
        )
        // Upload uses the String-input launcher, which returns an optional Uri, rather than the
        // scanner's intent-sender launcher.
        OutlinedButton(
            onClick = AccommodationAttachmentAction(attachmentLauncher, nextAttachmentTargetState),
            modifier = Modifier.fillMaxWidth()
        ) { OutlinedButtonLabel("Upload Receipt") }
        // The list is a snapshot state list, so this count updates as receipt ids are added or
        // removed.
        Text("Receipts: ${accommodationReceiptIds.size}", color = DDModernSlate, fontWeight = FontWeight.Bold)

        // Saving passes the pending record, form fields, receipt ids and stores along with every
        // job, workshop, tab, view and refresh state, so whatever the save changes across the
        // workday screen happens inside that handler.
        Button(onClick = AccommodationSaveAction(directory, accommodationReceiptIds, pending, engine, store, pendingAccommodationStore, scope, accommodationAmountState, subsistenceAmountState, accommodationNameState, accommodationLocationState, accommodationErrorState, pendingAccommodationState, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues, jobCardChecklistValues, jobCardRowValues, currentViewState, selectedWorkdayTabState, selectedJobIdState, jobIdState, jobClientState, jobSiteState, jobDescState, jobStatusState, workshopCategoryState, workshopJobState, workshopDescState, syncManager, refreshState), modifier = Modifier.fillMaxWidth()) { FilledButtonLabel("Save Accommodation") }
    }
}
