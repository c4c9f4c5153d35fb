/*
 * Holds one template record with its items, encoded and decoded by kotlinx.serialization.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoding; itemCount is stored apart from items, not
 * counted from them.
 */
@Serializable
data class SiteQcTemplate(
    val id: String,
    val name: String,
    val level: String,
    val activity: String = "",
    val projectName: String = "",
    val version: Int = 1,
    val itemCount: Int = 0,
    val items: List<SiteQcTemplateItem> = emptyList(),
)
