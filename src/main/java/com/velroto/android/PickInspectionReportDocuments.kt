/*
 * Starts a document pick for images after marking the inspection report as the destination for the
 * picked files.
 */
package com.velroto.android

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class PickInspectionReportDocuments(
    private val documentLauncher: ManagedActivityResultLauncher<String, List<Uri>>,
    private val nextAttachmentTarget: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Set before launch so the target is already in place when the picked URIs come back.
        nextAttachmentTarget.value = "inspection_report"
        documentLauncher.launch("image/*")
    }
}
