/*
 * Shows how many job card scans are attached and a button that starts the document scanner through
 * ScanJobCardAction. When the scan is not mandatory, it adds a note saying so. The label and the
 * note both depend on requiresJobCardScan and on the live scan list.
 */
package com.velroto.android

import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.annotation.RequiresApi
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.font.FontWeight

@RequiresApi(Build.VERSION_CODES.O)
@Composable
internal fun JobCardScanContent(
    sectionCard: ColumnScope,
    jobCardScanIds: SnapshotStateList<String>,
    requiresJobCardScan: Boolean,
    nextAttachmentTargetState: MutableState<String>,
    ctx: Context,
    errorState: MutableState<String>,
    documentScanLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>
) {
    with(sectionCard) {
        // Reading size from the SnapshotStateList lets the count update when a scan is added.
        Text(
            "Job card scans: ${jobCardScanIds.size}",
            color = DDModernSlate,
            fontWeight = FontWeight.Bold
        )

        // The first label is used when a scan is required or none exist yet. For example,
        // requiresJobCardScan=false with 2 scans gives "Add Another Scan", while true with 2 scans
        // still gives "Scan Job Card".
        BlueActionButton(
            text = if (requiresJobCardScan || jobCardScanIds.isEmpty()) "Scan Job Card" else "Add Another Scan",
            onClick = ScanJobCardAction(
            nextAttachmentTargetState = nextAttachmentTargetState,
            ctx = ctx,
            errorState = errorState,
            documentScanLauncher = documentScanLauncher
        )
        )

        // The hint appears only when scanning is optional.
        if (!requiresJobCardScan) {
            Text(
                "Website templates use the fields above; paper scan is optional.",
                color = DDMuted
            )
        }
    }
}
