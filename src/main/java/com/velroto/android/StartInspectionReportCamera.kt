/*
 * Starts a one-shot camera batch for the inspection report by delegating to startBatchCamera with
 * target "inspection_report" and count 1. It hands over both photo id lists, the error state, the
 * attachment target, the batch target, the remaining count and the launch nonce states.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class StartInspectionReportCamera(
    private val jobBeforePhotoIds: SnapshotStateList<String>,
    private val jobAfterPhotoIds: SnapshotStateList<String>,
    private val error: MutableState<String>,
    private val nextAttachmentTarget: MutableState<String>,
    private val batchCameraTarget: MutableState<String>,
    private val batchCameraRemaining: MutableState<Int>,
    private val cameraLaunchNonce: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Unlike the job photo camera starters, this one never reads the user's batch size.
        startBatchCamera(
            jobBeforePhotoIds = jobBeforePhotoIds,
            jobAfterPhotoIds = jobAfterPhotoIds,
            error = error,
            nextAttachmentTarget = nextAttachmentTarget,
            batchCameraTarget = batchCameraTarget,
            batchCameraRemaining = batchCameraRemaining,
            cameraLaunchNonce = cameraLaunchNonce,
            target = "inspection_report",
            count = 1,
        )
    }
}
