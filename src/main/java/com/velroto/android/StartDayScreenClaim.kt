/*
 * Suspending entry point that passes the seed record, start time, optional location and the
 * start-day screen's state holders to startDayScreenClaimAndBeginTeamLeaderDay, doing no work of
 * its own.
 */
package com.velroto.android

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.domain.DailyWorkRecord
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine

internal suspend fun startDayScreenClaimAndBegin(
    seed: DailyWorkRecord,
    startedAtMillis: Long,
    location: LatLng?,
    ctx: Context,
    selfTimelineSupported: MutableState<Boolean>,
    selfTimelineState: MutableState<WorkerTimelineState?>,
    checkingAssistantStarts: MutableState<Boolean>,
    syncStatusMessage: MutableState<String>,
    workerSecret: String,
    syncManager: SyncManager,
    engine: MutableState<WorkdayEngine?>,
) {
    // The callee takes the screen state first and the seed, start time and location last, so this
    // argument order differs from this function's own parameters; changing either list means
    // keeping both in step.
    startDayScreenClaimAndBeginTeamLeaderDay(
        ctx,
        selfTimelineSupported,
        selfTimelineState,
        checkingAssistantStarts,
        syncStatusMessage,
        workerSecret,
        syncManager,
        engine,
        seed,
        startedAtMillis,
        location,
    )
}
