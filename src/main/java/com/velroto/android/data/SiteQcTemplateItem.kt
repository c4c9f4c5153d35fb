/*
 * Serializable QC template entry where every field but id has a default, so decoding accepts
 * objects missing those keys.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class SiteQcTemplateItem(
    val id: String,
    val number: Double = 0.0,
    val section: String = "",
    val check: String = "",
    val acceptanceCriteria: String = ""
)
