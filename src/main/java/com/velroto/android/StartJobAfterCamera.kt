/*
 * Starts a camera batch for after-job photos by delegating to startBatchCamera with target
 * "job_after". It takes the shot count from the user's batch size text. It passes both photo id
 * lists and the error, attachment target, batch target, remaining count and launch nonce states.
 * It differs from StartJobBeforeCamera only in the target string.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class StartJobAfterCamera(
    private val cameraBatchSize: MutableState<String>,
    private val jobBeforePhotoIds: SnapshotStateList<String>,
    private val jobAfterPhotoIds: SnapshotStateList<String>,
    private val error: MutableState<String>,
    private val nextAttachmentTarget: MutableState<String>,
    private val batchCameraTarget: MutableState<String>,
    private val batchCameraRemaining: MutableState<Int>,
    private val cameraLaunchNonce: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // The count is parsed at each call. For example, "5" gives 5, while "" or "five" gives 3;
        // values such as "0" or "-2" parse and pass through unchanged.
        startBatchCamera(
            jobBeforePhotoIds = jobBeforePhotoIds,
            jobAfterPhotoIds = jobAfterPhotoIds,
            error = error,
            nextAttachmentTarget = nextAttachmentTarget,
            batchCameraTarget = batchCameraTarget,
            batchCameraRemaining = batchCameraRemaining,
            cameraLaunchNonce = cameraLaunchNonce,
            target = "job_after",
            // A batch size that is not a number falls back to three shots.
            count = cameraBatchSize.value.toIntOrNull() ?: 3,
        )
    }
}
