/*
 * Handles a finished signature: renders the point lists to a bitmap, saves it through the photo
 * store, and writes the stored value into the job card field keyed by the target's second element.
 * A new image id is also passed to addAttachmentToCurrentTarget as a job_card attachment, along
 * with the shared Compose lists. A failed save only sets the error message; success clears the
 * signature target last.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset

import com.velroto.android.data.PhotoStore
import com.velroto.android.data.SyncManager
import com.velroto.android.domain.WorkdayEngine

import kotlinx.coroutines.CoroutineScope

internal class SignatureSavedHandler(
    private val photoStore: PhotoStore,
    private val jobCardFieldValues: SnapshotStateMap<String, String>,
    private val target: Pair<String, String>,
    private val jobCardScanIds: SnapshotStateList<String>,
    private val error: MutableState<String>,
    private val inspectionItems: SnapshotStateList<InspectionReportDraftItem>,
    private val syncManager: SyncManager,
    private val engine: WorkdayEngine,
    private val scope: CoroutineScope,
    private val supplierReceiptIds: SnapshotStateList<String>,
    private val fuelReceiptIds: SnapshotStateList<String>,
    private val accommodationReceiptIds: SnapshotStateList<String>,
    private val jobBeforePhotoIds: SnapshotStateList<String>,
    private val jobAfterPhotoIds: SnapshotStateList<String>,
    private val signatureTarget: MutableState<Pair<String, String>?>
) : (List<List<Offset>>) -> Unit {
    override fun invoke(signaturePoints: List<List<Offset>>) {
            val bitmap = renderSignatureBitmap(signaturePoints)
            val imageId = photoStore.saveBitmap(bitmap)
            // A null id means the save failed; returning early leaves the field, attachments and
            // signature target unchanged.
            if (imageId == null) {
                error.value = "Failed to save signature."
                return
            }
            jobCardFieldValues[target.second] = signatureStoredValue(imageId)
            // Only an image id not yet among the job card scan ids is handed to the attachment
            // step.
            if (!jobCardScanIds.contains(imageId)) {
                addAttachmentToCurrentTarget(
                    inspectionItems,
                    syncManager,
                    engine,
                    scope,
                    supplierReceiptIds,
                    fuelReceiptIds,
                    accommodationReceiptIds,
                    jobBeforePhotoIds,
                    jobAfterPhotoIds,
                    jobCardScanIds,
                    error,
                    "job_card",
                    imageId
                )
            }
            // Reached only after a successful save.
            signatureTarget.value = null
    }
}
