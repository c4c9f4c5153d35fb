/*
 * Talks to the worker backend over HttpURLConnection. Each public call opens one connection,
 * writes a JSON body where one is needed, and reads the status and then the success or error
 * stream before turning the outcome into a Result. Request and reply bodies all pass through one
 * shared Json instance. Failure messages are taken from the body's error field, then its message
 * field, then the raw body, then a fixed fallback. Most calls end by passing any failure through
 * friendlyAuthError, and sign-in posts credentials, then calls validate with the returned code and
 * token and merges both replies into one WorkerValidated.
 */
package com.velroto.android.data

import com.velroto.android.BackendApiException
import com.velroto.android.BuildConfig
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import java.security.cert.CertPathValidatorException
import java.time.Instant
import java.time.LocalDate
import java.util.Locale
import java.util.UUID
import javax.net.ssl.SSLHandshakeException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Treats 401 and 403 alike as a rejected worker session; validate checks this before parsing, so a
 * 403 with any body becomes WorkerSessionRejectedException, while a 400 falls through to normal
 * parsing.
 */
fun isWorkerSessionRejectedStatus(code: Int): Boolean = code == 401 || code == 403

object WorkerAuthService {
    /**
     * ignoreUnknownKeys lets extra server fields pass without failing decode; explicitNulls =
     * false drops null properties from encoded bodies, so a null scheduleId or workDate is omitted
     * rather than sent as null, and lets absent nullable fields decode as null.
     */
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    /**
     * Fixed client descriptor, sent in the timeline status and transition requests.
     */
    fun workerTimelineClient(): WorkerTimelineClient {
        // The version code is sent as text, next to the fixed platform name and the version name.
        return WorkerTimelineClient("android", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE.toString())
    }

    /**
     * Signs in with two round trips: posting the credentials yields a token and business code,
     * which then go to validate to load the work setup; any failure, including one from validate,
     * ends in friendlyAuthError.
     */
    fun login(email: String, password: String): Result<WorkerValidated> = runCatching {
        val url = URL("${WorkerApiEndpoint.base}/workday/mobile-auth/login")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            doOutput = true
        }
        val body = json.encodeToString(MobileLoginBody(email, password))
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val status = conn.responseCode
        // A non-2xx reply carries its body on the error stream, so it is read from there to
        // recover the server's error message.
        val stream = if (status in 200..299) conn.inputStream else conn.errorStream
        val text = stream.bufferedReader().use { it.readText() }
        // An unparsable body becomes null instead of throwing, so the check below reports the
        // fixed sign-in message rather than a serializer error.
        val response = runCatching { json.decodeFromString<MobileLoginResponse>(text) }.getOrNull()
        // Token and business code are both required because validate needs them; a 200 reply
        // missing either is treated as a failed sign-in.
        if (status !in 200..299 || response == null || response.token.isNullOrBlank() || response.businessCode.isNullOrBlank()) {
            throw IllegalStateException(response?.error ?: response?.message ?: "Sign-in failed. Please check your email and password.")
        }
        // getOrThrow rethrows validate's failure inside this runCatching, so login fails with the
        // same exception, for example WorkerSessionRejectedException on a 401.
        val validated = validate(response.businessCode, response.token).getOrThrow()
        // Login reply values win where present: businessName and employeeId fall back to
        // validate's values when the login reply has null, while displayName, loginEmail and
        // allowedRoles are copied even when null.
        validated.copy(
            businessName = response.businessName ?: validated.businessName,
            employeeId = response.workerCode ?: validated.employeeId,
            businessIdentifier = response.businessCode,
            authToken = response.token,
            displayName = response.displayName,
            loginEmail = response.loginEmail,
            allowedRoles = response.allowedRoles
        )
    }.recoverCatching { throw friendlyAuthError(it) }

    fun startJobSubtask(
        workerSecret: String,
        subtask: WorkerJobSubtask,
        scheduleId: String?
    ): Result<Unit> {
        // A schedule id that is null or only whitespace becomes null and, with explicitNulls off,
        // is left out of the JSON; " S-12 " is sent as "S-12". startedAt is the device clock as
        // ISO-8601 UTC, and each call makes a new random clientEventId.
        val body = JobSubtaskStartBody(
            jobId = subtask.jobId,
            scheduleId = scheduleId?.trim()?.takeIf { it.isNotBlank() },
            startedAt = Instant.now().toString(),
            clientEventId = "android-subtask-start:${UUID.randomUUID()}"
        )
        // The path is relative to /business/, which postJobSubtask prepends; the subtask id is
        // inserted as given.
        return postJobSubtask(workerSecret, "worker/job-subtasks/${subtask.id}/start", json.encodeToString(body))
    }

    fun pauseJobSubtask(
        workerSecret: String,
        subtask: WorkerJobSubtask,
        scheduleId: String?
    ): Result<Unit> {
        // Same schedule id trimming as start, but a pause body carries no timestamp; the
        // clientEventId prefix names the event kind.
        val body = JobSubtaskPauseBody(
            jobId = subtask.jobId,
            scheduleId = scheduleId?.trim()?.takeIf { it.isNotBlank() },
            clientEventId = "android-subtask-pause:${UUID.randomUUID()}"
        )
        return postJobSubtask(workerSecret, "worker/job-subtasks/${subtask.id}/pause", json.encodeToString(body))
    }

    /**
     * Submit and block take a body built by the caller and only choose the action segment of the
     * path.
     */
    fun submitJobSubtask(
        workerSecret: String,
        subtaskId: String,
        body: JobSubtaskSubmitBody
    ): Result<Unit> {
        return postJobSubtask(workerSecret, "worker/job-subtasks/$subtaskId/submit", json.encodeToString(body))
    }

    fun blockJobSubtask(
        workerSecret: String,
        subtaskId: String,
        body: JobSubtaskBlockBody
    ): Result<Unit> {
        return postJobSubtask(workerSecret, "worker/job-subtasks/$subtaskId/block", json.encodeToString(body))
    }

    /**
     * URLEncoder form-encodes the job id, so a space becomes "+" and a slash "%2F", keeping it one
     * path segment; the request reuses the subtask POST helper and its error handling.
     */
    fun addJobAdditionalWork(
        workerSecret: String,
        jobId: String,
        body: JobAdditionalWorkBody
    ): Result<Unit> {
        return postJobSubtask(
            workerSecret,
            "worker/jobs/${URLEncoder.encode(jobId, "UTF-8")}/additional-work",
            json.encodeToString(body)
        )
    }

    /**
     * Loads one job's site workflow with a GET. A non-2xx status is turned into a message by
     * apiError, and a 2xx body that fails to decode fails the Result with the serializer's
     * exception, which friendlyAuthError passes through unchanged.
     */
    fun fetchSiteWorkflowJob(workerSecret: String, jobId: String): Result<SiteWorkflowJobResponse> = runCatching {
        val encodedJobId = URLEncoder.encode(jobId, "UTF-8")
        val url = URL("${WorkerApiEndpoint.base}/business/worker/site-workflows/jobs/$encodedJobId")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            setRequestProperty("Authorization", "Bearer $workerSecret")
        }
        val status = conn.responseCode
        val stream = if (status in 200..299) conn.inputStream else conn.errorStream
        // InputStreamReader without a charset decodes with the platform default, unlike login and
        // submitChecklist, which use bufferedReader and so UTF-8.
        val text = BufferedReader(InputStreamReader(stream)).use { it.readText() }
        if (status !in 200..299) throw IllegalStateException(apiError(text, "Site workflow failed to load."))
        json.decodeFromString<SiteWorkflowJobResponse>(text)
    }.recoverCatching { throw friendlyAuthError(it) }

    /**
     * The three site workflow writes differ only in path and body type; all share
     * postSiteWorkflow, whose success ignores the reply body.
     */
    fun submitSiteQcInspection(workerSecret: String, body: SiteQcInspectionBody): Result<Unit> {
        return postSiteWorkflow(workerSecret, "worker/site-workflows/qc/inspections", json.encodeToString(body))
    }

    fun submitSiteMaterialRequisition(workerSecret: String, body: SiteMaterialRequisitionBody): Result<Unit> {
        return postSiteWorkflow(workerSecret, "worker/site-workflows/requisitions", json.encodeToString(body))
    }

    fun receiveSiteMaterialDelivery(
        workerSecret: String,
        requisitionId: String,
        body: SiteMaterialDeliveryBody
    ): Result<Unit> {
        // The requisition id is form-encoded like the job id above, so it stays one path segment.
        return postSiteWorkflow(
            workerSecret,
            "worker/site-workflows/requisitions/${URLEncoder.encode(requisitionId, "UTF-8")}/delivery",
            json.encodeToString(body)
        )
    }

    /**
     * Same POST flow as postJobSubtask, but the failure text comes from apiError with a site
     * workflow fallback; a 2xx body is read but not inspected.
     */
    private fun postSiteWorkflow(workerSecret: String, path: String, body: String): Result<Unit> = runCatching {
        val url = URL("${WorkerApiEndpoint.base}/business/$path")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Bearer $workerSecret")
            doOutput = true
        }
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val status = conn.responseCode
        val stream = if (status in 200..299) conn.inputStream else conn.errorStream
        val text = BufferedReader(InputStreamReader(stream)).use { it.readText() }
        if (status !in 200..299) throw IllegalStateException(apiError(text, "Site workflow update failed."))
    }.recoverCatching { throw friendlyAuthError(it) }

    /**
     * Picks the message in order: error field, message field, raw body, fallback. A body
     * {"message":"Locked"} gives "Locked", plain text "Bad gateway" gives that text, and an empty
     * body gives the fallback.
     */
    private fun apiError(text: String, fallback: String): String {
        val parsed = runCatching { json.decodeFromString<JobSubtaskMutationResponse>(text) }.getOrNull()
        return parsed?.error ?: parsed?.message ?: text.ifBlank { fallback }
    }

    /**
     * Shared by every job subtask call and addJobAdditionalWork. It succeeds on any 2xx status
     * without parsing the reply and builds failure text in the same order as apiError.
     */
    private fun postJobSubtask(
        workerSecret: String,
        path: String,
        body: String
    ): Result<Unit> = runCatching {
        val url = URL("${WorkerApiEndpoint.base}/business/$path")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Bearer $workerSecret")
            doOutput = true
        }
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val status = conn.responseCode
        val stream = if (status in 200..299) conn.inputStream else conn.errorStream
        val text = BufferedReader(InputStreamReader(stream)).use { it.readText() }
        if (status !in 200..299) {
            val response = runCatching { json.decodeFromString<JobSubtaskMutationResponse>(text) }.getOrNull()
            throw IllegalStateException(response?.error ?: response?.message ?: text.ifBlank { "Subtask update failed." })
        }
    }.recoverCatching { throw friendlyAuthError(it) }

    fun fetchDueChecklists(workerSecret: String, employeeId: String, workDate: String): Result<ChecklistDueResponse> = runCatching {
        val encodedEmployeeId = URLEncoder.encode(employeeId, "UTF-8")
        val encodedWorkDate = URLEncoder.encode(workDate, "UTF-8")
        // Both values are form-encoded before going into the query string.
        val url = URL("${WorkerApiEndpoint.base}/business/checklists/worker/due?workDate=$encodedWorkDate&employeeId=$encodedEmployeeId")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            setRequestProperty("Authorization", "Bearer $workerSecret")
        }
        val status = conn.responseCode
        val stream = if (status in 200..299) conn.inputStream else conn.errorStream
        val text = BufferedReader(InputStreamReader(stream)).use { it.readText() }
        val response = runCatching { json.decodeFromString<ChecklistDueResponse>(text) }.getOrNull()
        // Either a non-2xx status or a body that does not decode fails. The message is the raw
        // body text rather than a parsed error field, with the fixed text used only for an empty
        // body.
        if (status !in 200..299 || response == null) {
            throw IllegalStateException(text.ifBlank { "Checklist load failed." })
        }
        response
    }.recoverCatching { throw friendlyAuthError(it) }

    /**
     * Posts a checklist submission. On 2xx nothing is read back, so success carries no server
     * data; on failure the error stream is read and the message chosen as error, message, raw
     * text, then the fallback.
     */
    fun submitChecklist(workerSecret: String, request: ChecklistSubmissionRequest): Result<Unit> = runCatching {
        val url = URL("${WorkerApiEndpoint.base}/business/checklists/worker/submissions")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Bearer $workerSecret")
            doOutput = true
        }
        val body = json.encodeToString(request)
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val status = conn.responseCode
        if (status !in 200..299) {
            val text = conn.errorStream.bufferedReader().use { it.readText() }
            val response = runCatching { json.decodeFromString<ChecklistSubmissionResponse>(text) }.getOrNull()
            throw IllegalStateException(response?.error ?: response?.message ?: text.ifBlank { "Checklist submission failed." })
        }
    }.recoverCatching { throw friendlyAuthError(it) }

    /**
     * Posts the assistant ids and work date. The reply is returned only when the status is 2xx and
     * the body decodes; otherwise the message follows the error, message, raw body order.
     */
    fun fetchAssistantDayStatus(
        workerSecret: String,
        assistantIds: List<String>,
        workDate: String
    ): Result<AssistantDayStatusResponse> = runCatching {
        val url = URL("${WorkerApiEndpoint.base}/workday/assistant-day/status")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Bearer $workerSecret")
            doOutput = true
        }
        val body = json.encodeToString(
            AssistantDayStatusRequest(
                assistantIds = assistantIds,
                workDate = workDate
            )
        )
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val status = conn.responseCode
        val stream = if (status in 200..299) conn.inputStream else conn.errorStream
        val text = BufferedReader(InputStreamReader(stream)).use { it.readText() }
        val response = runCatching { json.decodeFromString<AssistantDayStatusResponse>(text) }.getOrNull()
        if (status in 200..299 && response != null) {
            response
        } else {
            throw IllegalStateException(
                response?.error ?: response?.message ?: text.ifBlank { "Assistant day status check failed." }
            )
        }
    }.recoverCatching { throw friendlyAuthError(it) }

    /**
     * Today's day status of the given assistants; today is the device's local calendar day.
     */
    fun assistantStatuses(workerSecret: String, assistantIds: List<String>): Result<AssistantDayStatusResponse> =
        fetchAssistantDayStatus(workerSecret, assistantIds, LocalDate.now().toString())

    fun fetchWorkerTimelineStatus(
        workerSecret: String,
        employeeIds: List<String>,
        workDate: String? = null
    ): Result<WorkerTimelineStatusFetch> {
        // Ids are trimmed, upper-cased with Locale.ROOT so case mapping does not depend on the
        // device language, stripped of blanks and de-duplicated: [" ab1", "AB1 ", ""] becomes
        // ["AB1"].
        val ids = employeeIds
            .map { it.trim().uppercase(Locale.ROOT) }
            .filter { it.isNotBlank() }
            .distinct()
        // With no usable ids the call succeeds as unsupported without touching the network; this
        // is the same shape returned when the server lacks the endpoint.
        if (ids.isEmpty()) return Result.success(
            WorkerTimelineStatusFetch(
                supported = false,
                response = WorkerTimelineStatusResponse(enabled = false)
            )
        )
        return runCatching {
            val url = URL("${WorkerApiEndpoint.base}/workday/worker-timeline/status")
            val conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer $workerSecret")
                // Only the two timeline calls set 15 second connect and read timeouts; the other
                // requests keep HttpURLConnection's defaults.
                connectTimeout = 15_000
                readTimeout = 15_000
                doOutput = true
            }
            // A null workDate is omitted from the JSON because explicitNulls is off; the client
            // descriptor goes with every status request.
            val body = json.encodeToString(
                WorkerTimelineStatusRequest(
                    employeeIds = ids,
                    workDate = workDate,
                    client = workerTimelineClient()
                )
            )
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val status = conn.responseCode
            // Servers without the timeline endpoint report it as disabled rather than failing.
            if (status == 404 || status == 405 || status == 501) {
                return@runCatching WorkerTimelineStatusFetch(
                    supported = false,
                    response = WorkerTimelineStatusResponse(enabled = false)
                )
            }
            val stream = if (status in 200..299) conn.inputStream else conn.errorStream
            val text = BufferedReader(InputStreamReader(stream)).use { it.readText() }
            val response = runCatching { json.decodeFromString<WorkerTimelineStatusResponse>(text) }.getOrNull()
            // A 2xx body that does not decode also fails here, with the raw body as the message.
            if (status !in 200..299 || response == null) {
                throw IllegalStateException(
                    response?.error ?: response?.message ?: text.ifBlank { "Employee timeline status failed." }
                )
            }
            // Supported only when enabled is exactly true; a reply with enabled false or missing
            // is returned with supported false, and its content is still passed on.
            WorkerTimelineStatusFetch(supported = response.enabled == true, response = response)
        }.recoverCatching { throw friendlyAuthError(it) }
    }

    /**
     * Applies one timeline transition and returns the new state. Unlike the other calls, it fails
     * with BackendApiException, which carries the HTTP status along with the message.
     */
    fun transitionWorkerTimeline(
        workerSecret: String,
        request: WorkerTimelineTransitionRequest
    ): Result<WorkerTimelineState> = runCatching {
        val url = URL("${WorkerApiEndpoint.base}/workday/worker-timeline/transition")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Bearer $workerSecret")
            connectTimeout = 15_000
            readTimeout = 15_000
            doOutput = true
        }
        val body = json.encodeToString(request)
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val status = conn.responseCode
        val stream = if (status in 200..299) conn.inputStream else conn.errorStream
        val text = BufferedReader(InputStreamReader(stream)).use { it.readText() }
        val response = runCatching { json.decodeFromString<WorkerTimelineTransitionResponse>(text) }.getOrNull()
        // Even a 2xx fails unless the reply decodes with enabled true and a non-null state. For
        // example, a 200 with body {"enabled":false} throws with status 200 and that raw body as
        // the message, since it has no error or message field.
        if (status !in 200..299 || response?.enabled != true || response.state == null) {
            throw BackendApiException(
                status,
                response?.error ?: response?.message ?: text.ifBlank {
                    // The endpoint-missing wording is used only when the body is empty; a 404 with
                    // a non-empty body reports the body's error, message or text instead.
                    if (status == 404 || status == 405 || status == 501) {
                        "Employee timeline is not enabled on the server yet."
                    } else {
                        "Employee timeline update failed."
                    }
                }
            )
        }
        response.state
    }.recoverCatching { throw friendlyAuthError(it) }

    /**
     * Claim, release and transfer differ only in request type and in the last path segment passed
     * to postAssistantTeamAction.
     */
    fun claimAssistantTeam(
        workerSecret: String,
        request: AssistantTeamClaimRequest
    ): Result<Unit> =
        postAssistantTeamAction(workerSecret, "claim", json.encodeToString(request))

    fun releaseAssistantTeam(
        workerSecret: String,
        request: AssistantTeamReleaseRequest
    ): Result<Unit> =
        postAssistantTeamAction(workerSecret, "release", json.encodeToString(request))

    fun transferAssistantTeam(
        workerSecret: String,
        request: AssistantTeamTransferRequest
    ): Result<Unit> =
        postAssistantTeamAction(workerSecret, "transfer", json.encodeToString(request))

    /**
     * Posts a team action to workday/assistant-team/<action>. It fails on a non-2xx status or on a
     * reply whose ok is explicitly false; a 2xx reply with ok missing, or with an undecodable
     * body, counts as success.
     */
    private fun postAssistantTeamAction(
        workerSecret: String,
        action: String,
        body: String
    ): Result<Unit> = runCatching {
        val url = URL("${WorkerApiEndpoint.base}/workday/assistant-team/$action")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Bearer $workerSecret")
            doOutput = true
        }
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val status = conn.responseCode
        val stream = if (status in 200..299) conn.inputStream else conn.errorStream
        val text = BufferedReader(InputStreamReader(stream)).use { it.readText() }
        val response = runCatching { json.decodeFromString<AssistantTeamActionResponse>(text) }.getOrNull()
        if (status !in 200..299 || response?.ok == false) {
            // Only the first conflict is reported, using its leader name unless blank, then its
            // id. Error "Already claimed." with a blank name and id T7 gives "Already claimed.
            // Currently attached to T7."; with no conflict, no suffix is added.
            val conflict = response?.conflicts?.firstOrNull()
            val leaderName = conflict?.teamLeaderName?.takeIf { it.isNotBlank() } ?: conflict?.teamLeaderId
            throw IllegalStateException((response?.error ?: response?.message ?: text.ifBlank { "Assistant team update failed." }) + leaderName?.let { " Currently attached to $it." }.orEmpty())
        }
    }.recoverCatching { throw friendlyAuthError(it) }

    /**
     * Lists assistant tasks filtered by a form-encoded status, "all" by default; on success, a
     * reply without a tasks field yields an empty list from the response default.
     */
    fun fetchAssistantTasks(workerSecret: String, status: String = "all"): Result<List<WorkerAssistantTask>> = runCatching {
        val encodedStatus = URLEncoder.encode(status, "UTF-8")
        val url = URL("${WorkerApiEndpoint.base}/workday/assistant-tasks?status=$encodedStatus")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            setRequestProperty("Authorization", "Bearer $workerSecret")
        }
        val statusCode = conn.responseCode
        val stream = if (statusCode in 200..299) conn.inputStream else conn.errorStream
        val text = BufferedReader(InputStreamReader(stream)).use { it.readText() }
        val response = runCatching { json.decodeFromString<WorkerAssistantTasksResponse>(text) }.getOrNull()
        if (statusCode in 200..299 && response != null) {
            response.tasks
        } else {
            throw IllegalStateException(response?.error ?: response?.message ?: text.ifBlank { "Assistant tasks failed to load." })
        }
    }.recoverCatching { throw friendlyAuthError(it) }

    /**
     * Sends the new status with PATCH; a 2xx reply that decodes succeeds even when its task is
     * null, so the returned task may be absent.
     */
    fun updateAssistantTaskStatus(workerSecret: String, taskId: String, status: String): Result<WorkerAssistantTask?> = runCatching {
        val encodedTaskId = URLEncoder.encode(taskId, "UTF-8")
        val url = URL("${WorkerApiEndpoint.base}/workday/assistant-tasks/$encodedTaskId/status")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "PATCH"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Bearer $workerSecret")
            doOutput = true
        }
        val body = json.encodeToString(WorkerAssistantTaskStatusBody(status))
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val statusCode = conn.responseCode
        val stream = if (statusCode in 200..299) conn.inputStream else conn.errorStream
        val text = BufferedReader(InputStreamReader(stream)).use { it.readText() }
        val response = runCatching { json.decodeFromString<WorkerAssistantTaskStatusResponse>(text) }.getOrNull()
        if (statusCode in 200..299 && response != null) {
            response.task
        } else {
            throw IllegalStateException(response?.error ?: response?.message ?: text.ifBlank { "Assistant task update failed." })
        }
    }.recoverCatching { throw friendlyAuthError(it) }

    /**
     * Creating a task requires the reply to contain the task, so unlike the status update, a 2xx
     * reply without one fails; a successful Result therefore holds a non-null task despite the
     * nullable type.
     */
    fun createAssistantTask(workerSecret: String, request: WorkerAssistantTaskCreateBody): Result<WorkerAssistantTask?> = runCatching {
        val url = URL("${WorkerApiEndpoint.base}/workday/assistant-tasks")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Bearer $workerSecret")
            doOutput = true
        }
        val body = json.encodeToString(request)
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val statusCode = conn.responseCode
        val stream = if (statusCode in 200..299) conn.inputStream else conn.errorStream
        val text = BufferedReader(InputStreamReader(stream)).use { it.readText() }
        val response = runCatching { json.decodeFromString<WorkerAssistantTaskSaveResponse>(text) }.getOrNull()
        val task = response?.task
        if (statusCode in 200..299 && task != null) {
            task
        } else {
            throw IllegalStateException(response?.error ?: response?.message ?: text.ifBlank { "Assistant task creation failed." })
        }
    }.recoverCatching { throw friendlyAuthError(it) }

    /**
     * Posts the business code with the worker token and builds the worker's directory from the
     * reply. This call does not pass failures through friendlyAuthError itself; login does so when
     * it calls it.
     */
    fun validate(business: String, workerSecret: String): Result<WorkerValidated> = runCatching {
        val url = URL("${WorkerApiEndpoint.base}/workday/worker/validate")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Bearer $workerSecret")
            doOutput = true
        }
        conn.outputStream.use { it.write(json.encodeToString(ValidateBody(business)).toByteArray(Charsets.UTF_8)) }
        val status = conn.responseCode
        val stream = if (status in 200..299) conn.inputStream else conn.errorStream
        val text = BufferedReader(InputStreamReader(stream)).use { it.readText() }
        // Session rejection is checked before any other parsing, so a 401 or 403 becomes
        // WorkerSessionRejectedException with the server's error field, or a default expiry
        // message, whatever the body.
        if (isWorkerSessionRejectedStatus(status)) {
            val message = runCatching { json.decodeFromString<ValidateResponse>(text) }.getOrNull()?.error
                ?: "Your session has expired. Please sign in again."
            throw WorkerSessionRejectedException(message)
        }
        // For any other status the body must decode as ValidateResponse; if not, the failure asks
        // the user to update the app and keeps the decode exception as its cause.
        val day = runCatching { json.decodeFromString<ValidateResponse>(text) }
            .getOrElse { parseError ->
                throw IllegalStateException(
                    "The app could not read the latest work setup. Please update the Android app and try again.",
                    parseError
                )
            }
        // Success needs status exactly 200, not any 2xx, plus ok true and a non-blank tenantId; a
        // 201 or ok false ends here with the server's error or a fixed message.
        if (status != 200 || !day.ok || day.tenantId.isNullOrBlank()) {
            throw IllegalStateException(day.error ?: "The latest work setup could not be loaded.")
        }
        // Every optional part of the reply is defaulted: display mode "id", empty lists and maps,
        // default configs and both feature flags off. WorkerDirectory takes these positionally, so
        // the order must follow its constructor.
        WorkerValidated(
            tenantId = day.tenantId,
            businessName = day.businessName,
            employeeId = day.employeeId,
            directory = WorkerDirectory(
                day.displayMode ?: "id",
                day.employeeProfiles ?: emptyList(),
                day.employeeMessages ?: emptyMap(),
                day.assistantProfiles ?: emptyList(),
                day.vehicleProfiles ?: emptyList(),
                day.appConfig ?: WorkerAppConfig(),
                day.jobCardConfig ?: WorkerJobCardConfig(),
                day.plannedJobs ?: emptyList(),
                day.jobSubtasks ?: emptyList(),
                day.staffReminders ?: emptyList(),
                day.assistantTasks ?: emptyList(),
                day.siteQcMaterialsEnabled ?: false,
                day.jobInspectionsEnabled ?: false
            )
        )
    }

    /**
     * Rewrites TLS certificate failures and DNS failures into readable IllegalStateExceptions and
     * returns any other throwable unchanged, printing each case to standard output. Callers
     * rethrow the result inside recoverCatching, so the Result stays a failure either way.
     */
    private fun friendlyAuthError(t: Throwable): Throwable {
        if (t is SSLHandshakeException || t is CertPathValidatorException) {
            println("[WorkerAuthService] TLS handshake error: ${t::class.java.simpleName}: ${t.message}")
            return IllegalStateException("Secure connection failed (certificate validation). Check emulator date/time or try a newer emulator image/device.")
        }
        if (t is UnknownHostException) {
            println("[WorkerAuthService] Network DNS error: ${t.message}")
            return IllegalStateException("Network unavailable or host not reachable. Check internet connection.")
        }
        println("[WorkerAuthService] Sign-in error: ${t::class.java.simpleName}: ${t.message}")
        return t
    }
}
