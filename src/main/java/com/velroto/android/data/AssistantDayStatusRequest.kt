/*
 * Serializable request body holding assistant ids and a work date that defaults to null.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class AssistantDayStatusRequest(
  val assistantIds: List<String>,
  val workDate: String? = null
)
