/*
 * Serializable response in which every field has a default, so absent keys decode as null or an
 * empty statuses list.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class AssistantDayStatusResponse(
  val ok: Boolean? = null,
  val statuses: List<AssistantDayStatus> = emptyList(),
  val error: String? = null,
  val message: String? = null
)
