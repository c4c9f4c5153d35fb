/*
 * Opens the gallery batch picker for before-job photos by delegating to launchBatchGallery with
 * the target "job_before". It passes the launcher, both photo id lists, the error state and the
 * attachment target state. It differs from PickJobAfterPhotos only in the target string.
 */
package com.velroto.android

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PickJobBeforePhotos(
    private val documentLauncher: ManagedActivityResultLauncher<String, List<Uri>>,
    private val jobBeforePhotoIds: SnapshotStateList<String>,
    private val jobAfterPhotoIds: SnapshotStateList<String>,
    private val error: MutableState<String>,
    private val nextAttachmentTarget: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        launchBatchGallery(
            documentLauncher = documentLauncher,
            jobBeforePhotoIds = jobBeforePhotoIds,
            jobAfterPhotoIds = jobAfterPhotoIds,
            error = error,
            nextAttachmentTarget = nextAttachmentTarget,
            target = "job_before",
        )
    }
}
