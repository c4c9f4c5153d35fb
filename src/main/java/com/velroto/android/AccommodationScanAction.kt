/*
 * Starts a document scan for an accommodation receipt. It first sets the shared attachment target
 * to "accommodation", then passes the context, the error state and the scan launcher to
 * launchDocumentScanner. Because the target is set before the scanner opens, it is already in
 * place by the time any scan result arrives.
 */
package com.velroto.android

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.runtime.MutableState

internal class AccommodationScanAction(
    private val nextAttachmentTargetDelegate: MutableState<String>,
    private val ctx: Context,
    private val errorDelegate: MutableState<String>,
    private val documentScanLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
) : () -> Unit {
    override fun invoke() {
        nextAttachmentTargetDelegate.value = "accommodation"
        launchDocumentScanner(
            ctx = ctx,
            errorState = errorDelegate,
            documentScanLauncher = documentScanLauncher,
        )
    }
}
