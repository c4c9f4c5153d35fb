/*
 * Asks the worker service which checklists are due on workDate for the employee on the engine's
 * current record, signed with workerSecret.
 */
package com.velroto.android

import com.velroto.android.data.ChecklistDueResponse
import com.velroto.android.data.WorkerAuthService
import com.velroto.android.domain.WorkdayEngine

internal suspend fun workdayLoadWorkflowChecklistsResult(
    workerSecret: String,
    engine: WorkdayEngine,
    workDate: String,
): Result<ChecklistDueResponse> =
    WorkerAuthService.fetchDueChecklists(
        workerSecret = workerSecret,
        employeeId = engine.record.employeeId,
        workDate = workDate,
    )
