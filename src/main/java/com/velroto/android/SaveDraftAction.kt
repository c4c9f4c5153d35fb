/*
 * Bundles the inspection form's Compose state holders, its ids and the sync manager into a
 * no-argument callback that, when invoked, hands all of them to saveInspection with submit set to
 * false. The fields are the MutableState and SnapshotStateMap objects themselves, not their
 * contents, so saveInspection receives the live holders rather than values fixed when the action
 * was built. SubmitForReviewAction forwards the identical list and differs only in that flag.
 */
package com.velroto.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.velroto.android.data.SyncManager

import kotlinx.coroutines.CoroutineScope

/**
 * Implementing () -> Unit lets an instance stand wherever a plain click handler is expected.
 * workerSecret, jobId and the nullable scheduleId are fixed at construction and passed through
 * unchanged.
 */
private class SaveDraftAction(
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
    // The arguments are positional, so their order must track saveInspection's parameter list.
    // Many of them share the type MutableState<String>, so swapping two finding fields would still
    // compile and would silently save one field's text into another.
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
        submit = false,
    )
}
