/*
 * Returns a click handler that marks the next attachment target as "job_card" and then launches
 * the document scanner. The marker lives in shared state, while launching and error reporting are
 * left to launchDocumentScanner.
 */
package com.velroto.android

import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.annotation.RequiresApi
import androidx.compose.runtime.MutableState

@RequiresApi(Build.VERSION_CODES.O)
internal fun ScanJobCardAction(
    nextAttachmentTargetState: MutableState<String>,
    ctx: Context,
    errorState: MutableState<String>,
    documentScanLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>
): () -> Unit {
    return {
        // Written before the launch, so the target already reads "job_card" when the scanner
        // starts.
        nextAttachmentTargetState.value = "job_card"
        launchDocumentScanner(
            ctx = ctx,
            errorState = errorState,
            documentScanLauncher = documentScanLauncher
        )
    }
}
