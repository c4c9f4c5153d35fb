/*
 * Serializable item with five required fields and no ordered or delivered quantities.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class SiteMaterialItemBody(
    val id: String,
    val description: String,
    val quantity: Double,
    val unit: String,
    val specification: String,
)
