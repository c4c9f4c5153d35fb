/*
 * Holds one inspection entry for kotlinx.serialization; every field has a default, so decoding
 * tolerates absent keys.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerLinkedInspectionItem(
    val id: String = "",
    val area: String? = null,
    val title: String? = null,
    val description: String = "",
    val photoIds: List<String> = emptyList(),
    val photoCount: Int? = null
)
