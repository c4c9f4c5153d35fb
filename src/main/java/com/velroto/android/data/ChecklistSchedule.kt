/*
 * Serializable schedule data for a checklist: type, date strings, and weekday and month-day lists.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when a key is missing and yields null
 * or an empty list.
 */
@Serializable
data class ChecklistSchedule(
    val type: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val weekdays: List<Int> = emptyList(),
    val monthDays: List<Int> = emptyList()
)
