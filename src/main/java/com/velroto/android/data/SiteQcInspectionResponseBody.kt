/*
 * Serializable payload carrying one inspection item's result, where only itemId and result have no
 * default value.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class SiteQcInspectionResponseBody(
    val itemId: String,
    val result: String,
    val witness: String = "",
    val comment: String = "",
    val closeoutDate: String? = null,
    val photoIds: List<String> = emptyList(),
)
