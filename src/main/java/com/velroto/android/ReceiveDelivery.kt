package com.velroto.android

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.SiteMaterialDeliveryBody
import com.velroto.android.data.SiteMaterialRequisition
import com.velroto.android.data.WorkerAuthService
import kotlinx.coroutines.CoroutineScope

internal class ReceiveDelivery(
    private val workerSecret: String,
    private val requisition: SiteMaterialRequisition,
    private val deliveryNumbers: SnapshotStateMap<String, String>,
    private val photoIds: List<String>,
    private val deliveryNotes: SnapshotStateMap<String, String>
) : suspend (CoroutineScope) -> Result<Unit> {
    /**
     * Missing map entries become empty strings, so a requisition whose fields were never edited
     * still sends a blank number and blank notes. photoIds is passed unchanged as the photo URLs.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> {
        return WorkerAuthService.receiveSiteMaterialDelivery(
            workerSecret,
            requisition.id,
            SiteMaterialDeliveryBody(
                deliveredByNumber = deliveryNumbers[requisition.id].orEmpty(),
                deliveredPhotoUrls = photoIds,
                receivedNotes = deliveryNotes[requisition.id].orEmpty()
            )
        )
    }
}
