package com.velroto.android

import com.velroto.android.data.WorkerApiEndpoint
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject

// The Worker API's job inspections, with WorkerAuthService's JSON settings: unknown keys are
// ignored and null properties are left out of bodies.
private val inspectionJson = Json { ignoreUnknownKeys = true; explicitNulls = false }

/** The tenant's published inspection templates. */
internal fun loadJobInspectionTemplates(workerSecret: String): Result<List<JobInspectionTemplateDto>> = runCatching {
    val text = inspectionRequest(workerSecret, "GET", "/business/worker/job-inspections/templates", null)
    val templates = inspectionJson.parseToJsonElement(text).jsonObject["templates"] ?: JsonArray(emptyList())
    inspectionJson.decodeFromJsonElement<List<JobInspectionTemplateDto>>(templates)
}

/** The job's inspections so far, drafts included. */
internal fun loadJobInspectionRecords(workerSecret: String, jobId: String): Result<List<JobInspectionRecordDto>> = runCatching {
    val text = inspectionRequest(workerSecret, "GET", "/business/worker/jobs/${URLEncoder.encode(jobId, "UTF-8")}/inspections", null)
    inspectionJson.decodeFromString<InspectionHistoryResponse>(text).inspections
}

/**
 * Opens a draft inspection of [template] on the job; a retest names its parent. The server answers
 * a repeated [clientEventId] with the record it already made.
 */
internal fun createJobInspectionRecord(
    workerSecret: String,
    jobId: String,
    template: JobInspectionTemplateDto,
    scheduleId: String?,
    parentInspectionId: String,
    clientEventId: String,
): Result<JobInspectionRecordDto> = runCatching {
    val body = InspectionCreateBody(template.id, scheduleId, template.templateKind, parentInspectionId.ifBlank { null }, clientEventId)
    val text = inspectionRequest(
        workerSecret, "POST", "/business/worker/jobs/${URLEncoder.encode(jobId, "UTF-8")}/inspections", inspectionJson.encodeToString(body),
    )
    inspectionJson.decodeFromString<InspectionSaveResponse>(text).inspection
}

/** Saves the answers and findings of a draft, or submits it for review. */
internal fun saveJobInspectionRecord(
    workerSecret: String,
    jobId: String,
    inspectionId: String,
    body: InspectionSaveBody,
): Result<JobInspectionRecordDto> = runCatching {
    val path = "/business/worker/jobs/${URLEncoder.encode(jobId, "UTF-8")}/inspections/${URLEncoder.encode(inspectionId, "UTF-8")}"
    val text = inspectionRequest(workerSecret, "POST", path, inspectionJson.encodeToString(body))
    inspectionJson.decodeFromString<InspectionSaveResponse>(text).inspection
}

/** One call; a non-2xx answer fails with the server's error, then its message, then the body. */
private fun inspectionRequest(workerSecret: String, method: String, path: String, body: String?): String {
    val conn = (URL("${WorkerApiEndpoint.base}$path").openConnection() as HttpURLConnection).apply {
        requestMethod = method
        setRequestProperty("Authorization", "Bearer $workerSecret")
        if (body != null) {
            setRequestProperty("Content-Type", "application/json")
            doOutput = true
        }
    }
    if (body != null) conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
    val status = conn.responseCode
    val stream = if (status in 200..299) conn.inputStream else conn.errorStream
    val text = stream?.let { BufferedReader(InputStreamReader(it)).use { reader -> reader.readText() } }.orEmpty()
    if (status !in 200..299) {
        val error = runCatching { inspectionJson.parseToJsonElement(text).jsonObject }.getOrNull()
        val message = listOf("error", "message").firstNotNullOfOrNull { key -> (error?.get(key) as? JsonPrimitive)?.contentOrNull }
        throw IllegalStateException(message ?: text.ifBlank { "Job inspection request failed ($status)." })
    }
    return text
}
