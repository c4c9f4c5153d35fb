/*
 * Sets the shared attachment target to "accommodation", then opens a content picker that accepts
 * any MIME type and may return a null Uri.
 */
package com.velroto.android

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class AccommodationAttachmentAction(
    private val attachmentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val nextAttachmentTargetDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        nextAttachmentTargetDelegate.value = "accommodation"
        attachmentLauncher.launch("*/*")
    }
}
