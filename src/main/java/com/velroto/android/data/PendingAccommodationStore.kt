package com.velroto.android.data

import android.content.Context
import kotlinx.serialization.json.Json

/**
 * The accommodation entry still owed for an ended day, at most one per employee; it blocks the
 * next workday until it is saved.
 */
class PendingAccommodationStore(context: Context) {
    private val prefs = context.getSharedPreferences("velroto_pending_accommodation", Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }

    fun load(employeeId: String): PendingAccommodationState? = states().lastOrNull { it.employeeId == employeeId }

    // A newer stay replaces the employee's earlier one.
    fun save(state: PendingAccommodationState) = write(states().filterNot { it.employeeId == state.employeeId } + state)

    fun clear(employeeId: String) = write(states().filterNot { it.employeeId == employeeId })

    private fun states(): List<PendingAccommodationState> = prefs.getString(KEY, null)?.let {
        runCatching { json.decodeFromString(PendingAccommodationStates.serializer(), it).states }.getOrNull()
    }.orEmpty()

    private fun write(states: List<PendingAccommodationState>) {
        prefs.edit().putString(KEY, json.encodeToString(PendingAccommodationStates.serializer(), PendingAccommodationStates(states))).commit()
    }

    private companion object {
        const val KEY = "states"
    }
}
