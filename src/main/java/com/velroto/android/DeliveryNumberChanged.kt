/*
 * Writes edited delivery-number text into a shared state map under the requisition's id; a later
 * edit for that id replaces the earlier value.
 */
package com.velroto.android

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.SiteMaterialRequisition

internal class DeliveryNumberChanged(
    private val deliveryNumbers: SnapshotStateMap<String, String>,
    private val requisition: SiteMaterialRequisition
) : (String) -> Unit {
    override fun invoke(value: String) {
        deliveryNumbers[requisition.id] = value
    }
}
