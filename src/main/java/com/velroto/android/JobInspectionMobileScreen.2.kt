package com.velroto.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import java.util.UUID

internal fun readTemplates(state: MutableState<List<JobInspectionTemplateDto>>): List<JobInspectionTemplateDto> {
    return state.value
}

private fun writeTemplates(state: MutableState<List<JobInspectionTemplateDto>>, value: List<JobInspectionTemplateDto>) {
    state.value = value
}

private fun readRecords(state: MutableState<List<JobInspectionRecordDto>>): List<JobInspectionRecordDto> {
    return state.value
}

private fun writeRecords(state: MutableState<List<JobInspectionRecordDto>>, value: List<JobInspectionRecordDto>) {
    state.value = value
}

private fun readTextA(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextA(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun readTextB(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextB(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readSelectedRecord(state: MutableState<JobInspectionRecordDto?>): JobInspectionRecordDto? {
    return state.value
}

private fun writeSelectedRecord(state: MutableState<JobInspectionRecordDto?>, value: JobInspectionRecordDto?) {
    state.value = value
}

private fun readTextC(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextC(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextD(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextD(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextE(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextE(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextF(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextF(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextG(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextG(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextH(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextH(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextI(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextI(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextJ(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextJ(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextK(state: MutableState<String>): String {
    return state.value
}

internal fun writeTextK(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextL(state: MutableState<String>): String {
    return state.value
}

private fun writeTextL(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextM(state: MutableState<String>): String {
    return state.value
}

private fun writeTextM(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextN(state: MutableState<String>): String {
    return state.value
}

private fun writeTextN(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun readTextO(state: MutableState<String>): String {
    return state.value
}

private fun writeTextO(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTextP(state: MutableState<String>): String {
    return state.value
}

private fun writeTextP(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readFlagA(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun writeFlagA(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlagB(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun writeFlagB(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlagC(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeFlagC(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readFlagD(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeFlagD(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readCounter(state: MutableIntState): Int {
    return state.intValue
}

private fun writeCounter(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun addProof(
    values: SnapshotStateMap<String, List<String>>,
    itemId: MutableState<String>,
    proofRef: String?,
) {
    // A null proof or a blank item id leaves the map unchanged.
    if (proofRef == null || itemId.value.isBlank()) return
    // A new list is built and stored back under the key, so the SnapshotStateMap records a write.
    // A proofRef already in the list is appended again, not deduplicated.
    values[itemId.value] = values[itemId.value].orEmpty() + proofRef
}

internal fun reload(refreshVersion: MutableIntState) {
    // Only increments the counter and does nothing else.
    refreshVersion.intValue += 1
}

/**
 * Returns every draft field to its starting state. The maps are emptied, text fields are blanked,
 * risk and dispatch get their defaults, and both request keys are regenerated.
 */
internal fun resetDraft(
    formValues: SnapshotStateMap<String, String>,
    yesNoValues: SnapshotStateMap<String, String>,
    photoProofs: SnapshotStateMap<String, String>,
    videoProofs: SnapshotStateMap<String, String>,
    conclusionValues: SnapshotStateMap<String, String>,
    evidenceProofs: SnapshotStateMap<String, List<String>>,
    selectedRecord: MutableState<JobInspectionRecordDto?>,
    inspectorName: MutableState<String>,
    inspectedAt: MutableState<String>,
    weather: MutableState<String>,
    location: MutableState<String>,
    orientation: MutableState<String>,
    geo: MutableState<String>,
    areaMin: MutableState<String>,
    materials: MutableState<String>,
    riskLevel: MutableState<String>,
    dispatchType: MutableState<String>,
    clientRequestId: MutableState<String>,
    saveIdempotencyKey: MutableState<String>,
) {
    // The selected record is dropped before the maps are cleared.
    selectedRecord.value = null
    formValues.clear()
    yesNoValues.clear()
    photoProofs.clear()
    videoProofs.clear()
    conclusionValues.clear()
    evidenceProofs.clear()
    inspectorName.value = ""
    inspectedAt.value = ""
    weather.value = ""
    location.value = ""
    orientation.value = ""
    geo.value = ""
    areaMin.value = ""
    materials.value = ""
    // These two start at fixed values rather than empty, so a reset draft still has a risk level
    // and a dispatch type.
    riskLevel.value = "medium"
    dispatchType.value = "remediate"
    // Each reset draws fresh random UUIDs, so a new draft does not reuse the create or save key of
    // the draft before it.
    clientRequestId.value = "android-inspection-create:${UUID.randomUUID()}"
    saveIdempotencyKey.value = "android-inspection-save:${UUID.randomUUID()}"
}

// Each line is "description|quantity|unit|specification"; lines without a description are skipped.
internal fun parseMaterialsJson(raw: String): JsonArray =
    buildJsonArray {
        // Lines are trimmed and empty ones dropped before splitting. LF, CRLF and CR line endings
        // all split the same way.
        raw.lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .forEach { line ->
                val parts = line.split("|").map { it.trim() }
                val description = parts.getOrNull(0).orEmpty()
                // A line such as "|3|kg" has no description and adds no entry.
                if (description.isBlank()) return@forEach
                add(buildJsonObject {
                    put("description", JsonPrimitive(description))
                    // A missing or non-numeric quantity becomes 1.0. For example, "Cement|two|bag"
                    // gives quantity 1.0, unit "bag" and specification "".
                    put("quantity", JsonPrimitive(parts.getOrNull(1)?.toDoubleOrNull() ?: 1.0))
                    // A missing or blank unit falls back to "each". For example, "Bolt|4" gives
                    // quantity 4.0 and unit "each".
                    put("unit", JsonPrimitive(parts.getOrNull(2).orEmpty().ifBlank { "each" }))
                    put("specification", JsonPrimitive(parts.getOrNull(3).orEmpty()))
                })
            }
    }
