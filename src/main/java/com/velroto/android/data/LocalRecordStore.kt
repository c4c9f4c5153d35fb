package com.velroto.android.data

import android.content.Context
import com.velroto.android.domain.DailyWorkRecord
import kotlinx.serialization.json.Json

/**
 * Day records kept on the device until they are synced, one JSON value per record id.
 */
class LocalRecordStore(context: Context) {
    private val prefs = context.getSharedPreferences("velroto_records", Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    fun upsert(record: DailyWorkRecord) {
        prefs.edit().putString(record.id, json.encodeToString(DailyWorkRecord.serializer(), record)).commit()
    }

    /**
     * Oldest day first. Employee ids match trimmed and ignoring case, as the prefs id is stored
     * trimmed; a value that no longer decodes is skipped.
     */
    fun fetchAllByEmployee(employeeId: String): List<DailyWorkRecord> = prefs.all.values
        .mapNotNull { value -> runCatching { json.decodeFromString(DailyWorkRecord.serializer(), value as String) }.getOrNull() }
        .filter { it.employeeId.trim().equals(employeeId.trim(), ignoreCase = true) }
        .sortedBy { it.dateMillis }

    fun clearByEmployee(employeeId: String) {
        val ids = fetchAllByEmployee(employeeId).map { it.id }
        prefs.edit().apply { ids.forEach(::remove) }.commit()
    }
}
