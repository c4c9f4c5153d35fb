/*
 * Starts a camera batch for before-job photos by delegating to startBatchCamera with target
 * "job_before". It takes the shot count from the user's batch size text. It passes both photo id
 * lists and the error, attachment target, batch target, remaining count and launch nonce states.
 * It differs from StartJobAfterCamera only in the target string.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class StartJobBeforeCamera(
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
        // The count is parsed at each call. For example, "4" gives 4, while "" or "x" gives 3;
        // values such as "0" or "-1" parse and pass through unchanged.
        startBatchCamera(
            jobBeforePhotoIds = jobBeforePhotoIds,
            jobAfterPhotoIds = jobAfterPhotoIds,
            error = error,
            nextAttachmentTarget = nextAttachmentTarget,
            batchCameraTarget = batchCameraTarget,
            batchCameraRemaining = batchCameraRemaining,
            cameraLaunchNonce = cameraLaunchNonce,
            target = "job_before",
            // A batch size that is not a number falls back to three shots.
            count = cameraBatchSize.value.toIntOrNull() ?: 3,
        )
    }
}
