/*
 * Keeps, per employee and work date, the set of completed checklist template ids in private shared
 * preferences; markCompleted reads that set, adds one id and saves it asynchronously.
 */
package com.velroto.android.data

import android.content.Context

class ChecklistCompletionStore(context: Context) {
    private val prefs = context.getSharedPreferences("velroto", Context.MODE_PRIVATE)

    fun completedTemplateIds(employeeId: String, workDate: String): Set<String> {
        return prefs.getStringSet(key(employeeId, workDate), emptySet()).orEmpty()
    }

    fun markCompleted(templateId: String, employeeId: String, workDate: String) {
        // Copies into a new set, since the set getStringSet returns must not be modified.
        val next = completedTemplateIds(employeeId, workDate).toMutableSet()
        next += templateId
        prefs.edit().putStringSet(key(employeeId, workDate), next).apply()
    }

    private fun key(employeeId: String, workDate: String): String {
        return "velroto_completed_checklists_${employeeId.trim()}_$workDate"
    }
}
