/*
 * Serializable material line item with a quantity and unit, where the ordered and delivered
 * quantities are optional.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * When decoding, an omitted unit takes the default "each".
 */
@Serializable
data class SiteMaterialItem(
    val id: String,
    val description: String,
    val quantity: Double,
    val unit: String = "each",
    val specification: String = "",
    val orderedQuantity: Double? = null,
    val deliveredQuantity: Double? = null,
)
