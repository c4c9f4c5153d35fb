/*
 * Backs a manager screen by reading and writing business records over an authenticated JSON HTTP
 * API, then turning loosely shaped responses into app models. Every public call switches to the IO
 * dispatcher, wraps failures in a Result, and goes through one private request helper that adds
 * the stored bearer token and throws on non-2xx replies. Parsing relies on small JSONObject
 * helpers that try several alternative key names in order, so records whose fields use different
 * names still map onto the same models. The parse methods depend only on their arguments, so their
 * results come from the raw JSON alone.
 */
package com.velroto.android

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds only the context; the token is looked up again from shared preferences on each access, so
 * a login change is seen by the next request without recreating the repository.
 */
class AndroidAdminRepository(private val context: Context) {
    private val apiRoot = "https://business-app.example/api/v1/business"
    /**
     * A missing token becomes an empty string, which still produces an Authorization header of
     * just the "Bearer " prefix.
     */
    private val token: String
        get() = context.getSharedPreferences("velroto", Context.MODE_PRIVATE)
            .getString("velroto_id_token", "").orEmpty()

    /**
     * Loads five sources one after another; each failure is swallowed into an empty object so one
     * bad endpoint leaves only its own section empty.
     */
    suspend fun load(): Result<AndroidAdminSnapshot> = withContext(Dispatchers.IO) {
        runCatching {
            val planned = runCatching { request("/planned-jobs?status=all") }.getOrElse { JSONObject() }
            val qc = runCatching { request("/qc/jobs?status=all&limit=200&workdayLimit=600") }
                .getOrElse { JSONObject() }
            val live = runCatching { request("/assistant-live-status") }.getOrElse { JSONObject() }
            val locations = runCatching { request("/live-locations") }.getOrElse { JSONObject() }
            // Moves to the Monday of the current Monday-to-Sunday week, so a Sunday maps back six
            // days and a Monday stays put.
            val weekStart = LocalDate.now().with(DayOfWeek.MONDAY)
            val timesheets = runCatching {
                // The range ends six days after the Monday, covering through Sunday.
                request("/workdays?startDate=$weekStart&endDate=${weekStart.plusDays(6)}&limit=500")
            }.getOrElse { JSONObject() }
            // An endpoint that answers with an empty object counts the same as one that failed;
            // only when all five are empty does the whole load fail.
            if (planned.length() == 0 && qc.length() == 0 && live.length() == 0 && locations.length() == 0 && timesheets.length() == 0) {
                error("The Management workspace could not load. Check that this login still has the Manager role.")
            }
            AndroidAdminSnapshot(
                jobs = parseJobs(planned, review = false),
                reviews = parseJobs(qc, review = true),
                team = parseTeam(live, locations),
                timesheets = parseTimesheets(timesheets),
            )
        }
    }

    /**
     * Builds the create payload from the draft; the client name also fills siteName, and a blank
     * description falls back to the title.
     */
    suspend fun createJob(draft: AndroidAdminJobDraft): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val payload = JSONObject()
                .put("clientName", draft.client)
                .put("siteName", draft.client)
                .put("locationText", draft.address)
                .put("title", draft.title)
                .put("description", draft.description.ifBlank { draft.title })
                .put("scheduledDate", draft.date)
                .put("scheduledTime", draft.time)
                .put("estimatedDurationMinutes", draft.durationMinutes)
                .put("priority", draft.priority.lowercase(Locale.ROOT))
                .put("status", "scheduled")
                .put(
                    "assignedEmployeeCodes",
                    if (draft.employee.isBlank()) JSONArray() else JSONArray().put(draft.employee),
                )
                .put(
                    "recurrenceRule",
                    JSONObject()
                        .put("cadence", if (draft.recurring) "weekly" else "once_off")
                        .put("startDate", draft.date),
                )
                .put(
                    "requirements",
                    JSONObject()
                        .put("beforePhoto", draft.beforePhoto)
                        .put("afterPhoto", draft.afterPhoto)
                        .put("jobNotes", draft.jobNotes)
                        .put("clientApproval", draft.clientApproval),
                )
            // The response body is discarded; a non-2xx reply throws inside runCatching and
            // becomes a failed Result.
            request("/planned-jobs", "POST", payload)
            Unit
        }
    }

    /**
     * Reschedules a job and sets its assignment to either no one or the one trimmed, upper-cased
     * employee code.
     */
    suspend fun updateSchedule(
        job: AndroidAdminJob,
        date: String,
        time: String,
        employeeCode: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // URLEncoder does form encoding, which turns spaces into "+"; replacing them with
            // "%20" keeps the id valid as a path segment.
            val encodedId = URLEncoder.encode(job.id, "UTF-8").replace("+", "%20")
            val body = JSONObject()
                .put("scheduledDate", date.trim())
                .put("scheduledTime", time.trim())
                .put("status", "scheduled")
                .put(
                    "assignedEmployeeCodes",
                    if (employeeCode.isBlank()) JSONArray() else JSONArray().put(employeeCode.trim().uppercase(Locale.ROOT)),
                )
            // The schedule id is sent only when the raw job record carries a non-blank one under
            // either key spelling.
            job.raw
                .firstString("scheduleId", "schedule_id")
                .takeIf { it.isNotBlank() }
                ?.let { body.put("scheduleId", it) }
            request("/planned-jobs/$encodedId/schedules", "POST", body)
            Unit
        }
    }

    /**
     * Fetches one review record; a reply without a "job" object fails the Result instead of
     * yielding an empty job.
     */
    suspend fun loadReview(jobId: String): Result<AndroidAdminJob> = withContext(Dispatchers.IO) {
        runCatching {
            val encodedId = URLEncoder.encode(jobId, "UTF-8").replace("+", "%20")
            val root = request("/qc/jobs/$encodedId")
            val raw = root.optJSONObject("job") ?: error("Job record was not returned.")
            parseJob(raw, review = true)
        }
    }

    /**
     * Any non-approval is sent as "rework"; the comment is sent as given, even when empty.
     */
    suspend fun review(jobId: String, approved: Boolean, comment: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val encodedId = URLEncoder.encode(jobId, "UTF-8").replace("+", "%20")
            request(
                "/qc/jobs/$encodedId/review",
                "POST",
                JSONObject()
                    .put("status", if (approved) "approved" else "rework")
                    .put("comment", comment),
            )
            Unit
        }
    }

    /**
     * Performs one blocking HTTP call and returns the parsed JSON object; callers must run it off
     * the main thread, as the public methods do.
     */
    private fun request(path: String, method: String = "GET", body: JSONObject? = null): JSONObject {
        val connection = URL("$apiRoot$path").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 20_000
            connection.readTimeout = 30_000
            connection.setRequestProperty("Authorization", "Bearer $token")
            connection.setRequestProperty("Accept", "application/json")
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // encodeToByteArray writes the body as UTF-8, matching the JSON content type.
                connection.outputStream.use { it.write(body.toString().encodeToByteArray()) }
            }
            // Reading the response code sends the request and waits for the status.
            val code = connection.responseCode
            // errorStream can be null for some failures, which ends up as an empty string and so
            // an empty JSON object.
            val raw = (if (code in 200..299) connection.inputStream else connection.errorStream)
                ?.bufferedReader()
                ?.use { it.readText() }
                .orEmpty()
            // A non-empty body that is not a JSON object throws a JSONException, which the
            // callers' runCatching turns into a failure.
            val json = if (raw.isBlank()) JSONObject() else JSONObject(raw)
            // The error text prefers the server's "error" field, then "message", then a generic
            // text with the status, e.g. "Request failed (403).".
            if (code !in 200..299) error(json.optString("error", json.optString("message", "Request failed ($code).")))
            return json
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Array entries that are not objects are dropped before parsing.
     */
    private fun parseJobs(payload: JSONObject, review: Boolean): List<AndroidAdminJob> =
        payload.firstArray("jobs", "items", "records").let { array ->
            (0 until array.length()).mapNotNull { array.optJSONObject(it) }
        }.map { parseJob(it, review) }

    private fun parseJob(raw: JSONObject, review: Boolean): AndroidAdminJob {
        // A job with no id under any key gets the literal id "Job".
        val id = raw.firstString("jobId", "job_id", "id").ifBlank { "Job" }
        val description = raw.firstString("description", "workDescription", "workRequired")
        val reviewData = raw.optJSONObject("review") ?: JSONObject()
        // Title falls back to the description, then to "Job " plus the id; with neither and id
        // "42" it becomes "Job 42".
        return AndroidAdminJob(
            id = id,
            title = raw.firstString("title", "jobTitle").ifBlank { description.ifBlank { "Job $id" } },
            client = raw.firstString("clientName", "client").ifBlank { "Client not recorded" },
            site = raw.firstString("siteName", "site"),
            address = raw.firstString("locationText", "address", "siteName"),
            description = description,
            status = raw.firstString("status").ifBlank { if (review) "complete" else "planned" },
            priority = raw.firstString("priority").ifBlank { "medium" },
            date = raw.firstString("scheduledDate", "lastDate", "firstDate"),
            time = raw.firstString("scheduledTime", "completedAt"),
            durationMinutes = raw.optInt("estimatedDurationMinutes", 0),
            employees = stringList(raw.opt("employeeCodes") ?: raw.opt("assignedEmployeeCodes")),
            beforeCount = if (raw.has("beforeCount")) raw.optInt("beforeCount") else raw.optJSONArray("beforePhotos")?.length() ?: 0,
            afterCount = if (raw.has("afterCount")) raw.optInt("afterCount") else raw.optJSONArray("afterPhotos")?.length() ?: 0,
            noteCount = raw.optInt("noteCount", raw.optJSONArray("notes")?.length() ?: 0),
            reviewStatus = reviewData.optString("status", if (review) "pending" else ""),
            raw = raw,
        )
    }

    /**
     * Merges live status rows with location rows into one list of team members keyed by employee
     * code.
     */
    private fun parseTeam(live: JSONObject, locations: JSONObject): List<AndroidAdminMember> {
        val locationArray = locations.firstArray("locations", "employees", "members", "items", "rows")
        // Location rows are indexed by upper-cased code; a later row with the same code replaces
        // an earlier one.
        val locationByCode = linkedMapOf<String, JSONObject>()
        for (index in 0 until locationArray.length()) {
            val location = locationArray.optJSONObject(index) ?: continue
            val code = location.firstString("employeeCode", "workerCode", "code", "id").uppercase(Locale.ROOT)
            if (code.isNotBlank()) locationByCode[code] = location
        }
        val statusRows = live.firstArray("staff", "employees", "members", "statuses", "items", "rows")
        // Status rows come first, so for a code present in both lists the status row supplies the
        // member fields.
        val merged = buildList {
            for (index in 0 until statusRows.length()) statusRows.optJSONObject(index)?.let(::add)
            for (index in 0 until locationArray.length()) locationArray.optJSONObject(index)?.let(::add)
        }
        // The first row seen for an employee code (case-insensitive) wins.
        val seen = linkedSetOf<String>()
        return merged.mapNotNull { row ->
            val code = row.firstString("employeeCode", "workerCode", "code", "id")
                .takeIf { it.isNotBlank() }
                ?: return@mapNotNull null
            if (!seen.add(code.uppercase(Locale.ROOT))) return@mapNotNull null
            // When no location row matches, coordinates and address are read from the row itself.
            val location = locationByCode[code.uppercase(Locale.ROOT)] ?: row
            AndroidAdminMember(
                id = code,
                name = row.firstString("employeeName", "displayName", "name")
                    .ifBlank { "${row.firstString("firstName")} ${row.firstString("lastName")}".trim().ifBlank { code } },
                activity = row.firstString("activity", "activityType", "phase", "status").ifBlank { "Offline" },
                jobId = row.firstString("jobId", "plannedJobId"),
                client = row.firstString("clientName", "client"),
                location = location.firstString("locationText", "address", "siteName"),
                elapsed = row.firstString("elapsed", "elapsedText", "duration").ifBlank { "—" },
                sync = row.firstString("syncStatus", "lastSyncText", "lastSeenText").ifBlank { "Synced" },
                latitude = location.nullableDouble("latitude", "lat"),
                longitude = location.nullableDouble("longitude", "lng", "lon"),
            )
        }.sortedBy { it.name }
    }

    /**
     * Sums each employee's workday rows into one weekly timesheet line, keyed by employee code.
     */
    private fun parseTimesheets(payload: JSONObject): List<AndroidAdminTimesheet> {
        // Mutable accumulator so each row can add to the same entry in place.
        data class Total(
            var name: String,
            var regular: Double = 0.0,
            var overtime: Double = 0.0,
            var days: Int = 0,
            var pending: Boolean = false,
        )
        val totals = linkedMapOf<String, Total>()
        val rows = payload.firstArray("workdays", "records", "items", "rows")
        for (index in 0 until rows.length()) {
            val row = rows.optJSONObject(index) ?: continue
            val code = row.firstString("employeeCode", "employeeId", "workerCode").ifBlank { "Unknown" }
            val raw = row.optJSONObject("rawData") ?: row.optJSONObject("raw_data") ?: JSONObject()
            /**
             * Hours from the row take precedence over the nested raw data; missing or non-numeric
             * hours add zero hours but still count a day.
             */
            val hours = row.firstDouble("totalHours", "recordedHours", "hours")
                ?: raw.firstDouble("totalHours", "recordedHours", "hours")
                ?: 0.0
            /**
             * The display name is taken from the first row seen for a code.
             */
            val item = totals.getOrPut(code) { Total(name = row.firstString("employeeName", "displayName").ifBlank { code }) }
            // Up to eight hours a day count as regular time, the rest as overtime.
            item.regular += hours.coerceAtMost(8.0).coerceAtLeast(0.0)
            /**
             * A 10.5-hour day adds 8 regular and 2.5 overtime; a negative value adds nothing to
             * either.
             */
            item.overtime += (hours - 8.0).coerceAtLeast(0.0)
            item.days += 1
            /**
             * Once any row for the employee is pending, the flag stays set for the whole week.
             */
            item.pending = item.pending || row.firstString("reviewStatus", "status").contains("pending", ignoreCase = true)
        }
        return totals.map { (code, total) ->
            AndroidAdminTimesheet(
                id = code,
                name = total.name,
                regular = total.regular,
                overtime = total.overtime,
                days = total.days,
                status = if (total.pending) "Pending review" else "Completed",
            )
        }.sortedBy { it.name }
    }

    /**
     * Returns the first key holding an array, or a fresh empty array, so callers can loop without
     * null checks.
     */
    private fun JSONObject.firstArray(vararg names: String): JSONArray {
        for (name in names) optJSONArray(name)?.let { return it }
        return JSONArray()
    }

    /**
     * Non-string values are converted with toString, so a numeric id 42 reads as "42"; JSON null
     * and blank values move on to the next key.
     */
    private fun JSONObject.firstString(vararg names: String): String {
        for (name in names) {
            val value = opt(name)
            if (value != null && value != JSONObject.NULL && value.toString().isNotBlank()) {
                return value.toString()
            }
        }
        return ""
    }

    /**
     * Stops at the first present, non-null key: if that value is not numeric the result is null,
     * and later keys are not tried.
     */
    private fun JSONObject.firstDouble(vararg names: String): Double? {
        for (name in names) {
            if (!has(name) || opt(name) == JSONObject.NULL) continue
            return optDouble(name).takeIf { !it.isNaN() }
        }
        return null
    }

    private fun JSONObject.nullableDouble(vararg names: String): Double? = firstDouble(*names)

    /**
     * A value that is not a JSONArray yields an empty list; entries are converted to strings and
     * blank ones dropped.
     */
    private fun stringList(value: Any?): List<String> {
        val array = value as? JSONArray ?: return emptyList()
        return buildList {
            for (index in 0 until array.length()) array.optString(index).takeIf { it.isNotBlank() }?.let(::add)
        }
    }
}
