/*
 * Serializable holder for a list of pending accommodation states, empty by default.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
internal data class PendingAccommodationStates(
    val states: List<PendingAccommodationState> = emptyList()
)
