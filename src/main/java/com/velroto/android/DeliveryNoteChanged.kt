/*
 * Stores edited delivery-note text in a shared state map under the requisition's id, so each
 * requisition id keeps its own notes.
 */
package com.velroto.android

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.SiteMaterialRequisition

internal class DeliveryNoteChanged(
    private val deliveryNotes: SnapshotStateMap<String, String>,
    private val requisition: SiteMaterialRequisition
) : (String) -> Unit {
    override fun invoke(value: String) {
        deliveryNotes[requisition.id] = value
    }
}
