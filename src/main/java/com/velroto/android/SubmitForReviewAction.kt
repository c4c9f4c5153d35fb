/*
 * Packs the inspection form's state holders, ids and sync manager into a no-argument callback that
 * calls saveInspection with submit set to true, the one point where it differs from
 * SaveDraftAction. Because the fields are the MutableState and SnapshotStateMap objects
 * themselves, the values, results, units, N/A reasons, notes and finding fields reach
 * saveInspection as live holders rather than as copies taken when the action was constructed.
 */
package com.velroto.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.velroto.android.data.SyncManager

import kotlinx.coroutines.CoroutineScope

/**
 * As a () -> Unit, an instance can be passed directly as a click handler. workerSecret, jobId and
 * the nullable scheduleId are set at construction and go into saveInspection unchanged.
 */
private class SubmitForReviewAction(
    private val scope: CoroutineScope,
    private val savingDelegate: MutableState<Boolean>,
    private val errorDelegate: MutableState<String>,
    private val messageDelegate: MutableState<String>,
    private val evidenceIds: SnapshotStateMap<String, List<String>>,
    private val template: JobInspectionTemplateDto,
    private val syncManager: SyncManager,
    private val currentInspectionDelegate: MutableState<JobInspectionRecordDto?>,
    private val workerSecret: String,
    private val jobId: String,
    private val scheduleId: String?,
    private val selectedParentIdDelegate: MutableState<String>,
    private val createEventIdDelegate: MutableState<String>,
    private val values: SnapshotStateMap<String, String>,
    private val results: SnapshotStateMap<String, String>,
    private val units: SnapshotStateMap<String, String>,
    private val naReasons: SnapshotStateMap<String, String>,
    private val notes: SnapshotStateMap<String, String>,
    private val findingDefectDelegate: MutableState<String>,
    private val findingLocationDelegate: MutableState<String>,
    private val findingAssetDelegate: MutableState<String>,
    private val findingActionDelegate: MutableState<String>,
    private val findingMaterialsDelegate: MutableState<String>,
    private val findingLabourDelegate: MutableState<String>,
    private val findingSeverityDelegate: MutableState<String>,
    private val findingDispositionDelegate: MutableState<String>,
    private val safeStateActionDelegate: MutableState<String>,
    private val saveEventIdDelegate: MutableState<String>,
    private val reloadNonceDelegate: MutableIntState,
) : () -> Unit {
    // Keep this argument order identical to SaveDraftAction and to saveInspection's parameters.
    // The call is positional, and because so many fields share the type MutableState<String>, a
    // swap would compile without error.
    override fun invoke() = saveInspection(
        scope,
        savingDelegate,
        errorDelegate,
        messageDelegate,
        evidenceIds,
        template,
        syncManager,
        currentInspectionDelegate,
        workerSecret,
        jobId,
        scheduleId,
        selectedParentIdDelegate,
        createEventIdDelegate,
        values,
        results,
        units,
        naReasons,
        notes,
        findingDefectDelegate,
        findingLocationDelegate,
        findingAssetDelegate,
        findingActionDelegate,
        findingMaterialsDelegate,
        findingLabourDelegate,
        findingSeverityDelegate,
        findingDispositionDelegate,
        safeStateActionDelegate,
        saveEventIdDelegate,
        reloadNonceDelegate,
        submit = true,
    )
}
