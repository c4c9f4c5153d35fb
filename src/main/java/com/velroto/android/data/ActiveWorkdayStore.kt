package com.velroto.android.data

import android.content.Context
import com.velroto.android.domain.WorkdayPhase
import kotlinx.serialization.json.Json

// Active until either the stored phase or the engine snapshot has reached the end phase.
val ActiveWorkdayState.isActiveWorkday: Boolean
    get() = phase != WorkdayPhase.end && engineSnapshot?.phase != WorkdayPhase.end

/**
 * Keeps the day in progress, so it survives the app being killed. It has its own preferences
 * file, so clearing the session keys leaves the day to resume.
 */
class ActiveWorkdayStore(context: Context) {
    private val prefs = context.getSharedPreferences("velroto_active_workday", Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    // commit() so the state is on disk before the process can die.
    fun save(state: ActiveWorkdayState) {
        prefs.edit().putString(KEY, json.encodeToString(ActiveWorkdayState.serializer(), state)).commit()
    }

    /** Null when nothing is saved or the saved state no longer decodes. */
    fun getActiveWorkday(): ActiveWorkdayState? = prefs.getString(KEY, null)?.let {
        runCatching { json.decodeFromString(ActiveWorkdayState.serializer(), it) }.getOrNull()
    }

    fun clear() {
        prefs.edit().remove(KEY).commit()
    }

    private companion object {
        const val KEY = "state"
    }
}
