/*
 * Wraps one shared WorkerProjectApi instance. It builds the worker's account scope from stored
 * preferences and passes the project context, start-check, submit and context-list calls straight
 * on to that API.
 */
package com.velroto.android.data

import android.content.Context

object WorkerProjectService {
    private val api = WorkerProjectApi()

    /**
     * Reads the private "velroto" preferences on every call. The employee code is trimmed and
     * uppercased and the login email is trimmed and lowercased, while the tenant id is kept
     * exactly as stored.
     */
    fun scope(context: Context): ProjectAccountScope {
        val preferences = context.getSharedPreferences("velroto", Context.MODE_PRIVATE)
        return ProjectAccountScope(
            tenantId = preferences.getString("velroto_tenant_id", "").orEmpty(),
            employeeCode = preferences.getString("velroto_employee_id", "").orEmpty()
                .trim()
                .uppercase(),
            account = preferences.getString("velroto_login_email", "").orEmpty()
                .trim()
                .lowercase()
        )
    }

    /**
     * Returns the API's result as it is, without unwrapping it.
     */
    suspend fun context(token: String, jobId: String) = api.context(token, jobId)

    suspend fun checkStart(
        token: String,
        jobId: String,
        scheduleId: String?,
        subtaskId: String?
    ) = api.checkStart(token, jobId, scheduleId, subtaskId)

    suspend fun submit(token: String, report: ProjectProgressRequest) = api.submit(token, report)

    /** Every project context of the worker; throws when they cannot be fetched. */
    suspend fun fetchContexts(token: String): List<WorkerProjectContext> = api.contexts(token).getOrThrow()
}
