// Part of the stand-in server (see StandIn.kt): not the real backend. The business API of the
// management workspace: planned jobs and schedules, QC review, live status and locations, timesheets.
package standin

private val st get() = StandIn.state

fun adminRoutes() = listOf(
    Route(Host.ADMIN, "GET", "/planned-jobs", Auth.ADMIN, ::plannedJobs),
    Route(Host.ADMIN, "POST", "/planned-jobs", Auth.ADMIN, ::createJob),
    Route(Host.ADMIN, "POST", "/planned-jobs/{id}/schedules", Auth.ADMIN, ::reschedule),
    Route(Host.ADMIN, "GET", "/qc/jobs", Auth.ADMIN, ::reviewJobs),
    Route(Host.ADMIN, "GET", "/qc/jobs/{id}", Auth.ADMIN) { c -> obj("job" to reviewJob(c.params["id"].orEmpty())) },
    Route(Host.ADMIN, "POST", "/qc/jobs/{id}/review", Auth.ADMIN, ::review),
    Route(Host.ADMIN, "GET", "/assistant-live-status", Auth.ADMIN) { obj("staff" to workers().map(::liveStatus)) },
    Route(Host.ADMIN, "GET", "/live-locations", Auth.ADMIN) { obj("locations" to workers().mapNotNull(::liveLocation)) },
    Route(Host.ADMIN, "GET", "/workdays", Auth.ADMIN, ::workdays),
)

private fun workers() = st.accounts.filter { !st.isManager(it) }

private fun limit(c: Call, default: Int) = c.query["limit"]?.toIntOrNull()?.coerceIn(1, 1000) ?: default

// ---- Planned jobs ----

private fun adminJob(job: Obj): Obj {
    val segments = st.jobSegments().filter { it.text("jobId") == job.text("jobId") }
    return LinkedHashMap(job).apply {
        put("status", st.jobStatus(job))
        put("beforeCount", segments.sumOf { it.strings("photoBeforeIds").size })
        put("afterCount", segments.sumOf { it.strings("photoAfterIds").size })
        put("noteCount", segments.count { it.textOrNull("endDescription") != null })
        putIfAbsent("title", job.text("description"))
    }
}

private fun plannedJobs(c: Call): Any {
    val status = c.query["status"].orEmpty().ifBlank { "all" }
    return obj("jobs" to st.jobs.map(::adminJob).filter { status == "all" || it.text("status") == status })
}

private fun assignees(b: Obj): List<String> = b.strings("assignedEmployeeCodes").map { it.uppercase() }.onEach { code ->
    if (st.account(code)?.let(st::isManager) != false) fail(400, "$code is not an employee of this business.")
}

private fun validTime(b: Obj) = b.text("scheduledTime").also { time ->
    if (time.isNotBlank() && !Regex("""([01]\d|2[0-3]):[0-5]\d""").matches(time)) fail(400, "scheduledTime must be HH:mm.")
}

private fun createJob(c: Call): Any {
    val b = c.body
    b.textOrNull("clientName") ?: fail(400, "Enter the client.")
    if (b.textOrNull("title") == null && b.textOrNull("description") == null) fail(400, "Enter a title or description.")
    val date = dateOrNull(b.text("scheduledDate")) ?: fail(400, "scheduledDate must be a date (yyyy-MM-dd).")
    val number = st.jobs.size + 1
    val job = LinkedHashMap(b).apply {
        put("jobId", "JOB-%04d".format(number)); put("scheduleId", "SCH-%04d-1".format(number))
        put("scheduledDate", date.toString()); put("scheduledTime", validTime(b)); put("assignedEmployeeCodes", assignees(b))
        put("status", b.text("status").ifBlank { "scheduled" }); put("priority", b.text("priority").ifBlank { "medium" })
        put("createdBy", c.code); put("createdAt", now())
    }
    st.jobs += job
    st.createdJobs += job
    return Reply(201, obj("ok" to true, "job" to adminJob(job)))
}

private fun reschedule(c: Call): Any {
    val job = st.job(c.params["id"].orEmpty()) ?: fail(404, "Job ${c.params["id"]} not found.")
    val b = c.body
    b.textOrNull("scheduleId")?.let { if (it != job.text("scheduleId")) fail(409, "The job's schedule changed since it was loaded. Refresh and try again.") }
    val date = dateOrNull(b.text("scheduledDate")) ?: fail(400, "scheduledDate must be a date (yyyy-MM-dd).")
    val change = obj(
        "jobId" to job["jobId"], "scheduleId" to job["scheduleId"], "changedBy" to c.code, "changedAt" to now(),
        "from" to job.only("scheduledDate", "scheduledTime", "assignedEmployeeCodes", "status"),
    )
    job["scheduledDate"] = date.toString()
    job["scheduledTime"] = validTime(b)
    job["assignedEmployeeCodes"] = assignees(b)
    job["status"] = b.text("status").ifBlank { "scheduled" }
    change["to"] = job.only("scheduledDate", "scheduledTime", "assignedEmployeeCodes", "status")
    st.scheduleChanges += change
    return obj("ok" to true, "job" to adminJob(job))
}

// ---- QC review: every job with finished work in the stored day records ----

private fun reviewList(workdayLimit: Int): List<Obj> {
    val records = st.dayRecords().takeLast(workdayLimit).map { it.text("id") }.toSet()
    return st.jobSegments().filter { it.text("recordId") in records }.groupBy { it.text("jobId") }.map { (jobId, segments) ->
        val planned = st.job(jobId)
        val last = segments.maxBy { it.text("endTime") }
        obj(
            "jobId" to jobId, "scheduleId" to planned?.get("scheduleId"), "title" to (planned?.textOrNull("title") ?: last.text("startDescription")),
            "clientName" to last["clientName"], "siteName" to last["siteName"], "locationText" to planned?.get("locationText"),
            "description" to (last.textOrNull("endDescription") ?: last.text("startDescription")), "status" to last["status"],
            "lastDate" to localDate(last.text("endTime")), "completedAt" to last["endTime"],
            "employeeCodes" to segments.map { it.text("employeeId") }.distinct(),
            "beforePhotos" to segments.flatMap { it.strings("photoBeforeIds") }, "afterPhotos" to segments.flatMap { it.strings("photoAfterIds") },
            "jobCardPhotoIds" to segments.flatMap { it.strings("jobCardPhotoIds") }, "jobCardData" to last["jobCardData"],
            "notes" to segments.mapNotNull { it.textOrNull("endDescription") }, "workdayIds" to segments.map { it["recordId"] }.distinct(),
            "review" to (st.reviews[jobId] ?: obj("status" to "pending")),
        )
    }.sortedByDescending { it.text("completedAt") }
}

private fun reviewJobs(c: Call): Any {
    val status = c.query["status"].orEmpty().ifBlank { "all" }
    val jobs = reviewList(c.query["workdayLimit"]?.toIntOrNull() ?: 600).filter { status == "all" || it.o("review")?.text("status") == status }
    return obj("jobs" to jobs.take(limit(c, 200)))
}

private fun reviewJob(id: String) = reviewList(Int.MAX_VALUE).firstOrNull { it.text("jobId") == id } ?: fail(404, "No finished work recorded for job $id.")

private fun review(c: Call): Any {
    val id = reviewJob(c.params["id"].orEmpty()).text("jobId")
    val status = c.body.text("status").takeIf { it in listOf("approved", "rework") } ?: fail(400, "status must be approved or rework.")
    if (status == "rework" && c.body.textOrNull("comment") == null) fail(400, "Say what needs to be reworked.")
    val review = obj("status" to status, "comment" to c.body.text("comment"), "reviewedBy" to c.code, "reviewedAt" to now())
    st.reviews[id] = review
    return obj("ok" to true, "review" to review)
}

// ---- Live status and locations, from the latest of each worker's timeline, workday events and tier workday ----

private class Seen(val at: String, val activity: String, val jobId: String?, val since: String, val location: Obj?)

private fun latest(code: String): Seen? {
    val candidates = mutableListOf<Seen>()
    st.timelines[code]?.let { state ->
        val segment = state.o("currentSegment")
        val activity = if (state.text("status") != "active") "Day ended" else segment?.text("contextType")?.replace('_', ' ')?.replaceFirstChar(Char::uppercase) ?: "Day active"
        val last = st.timelineTransitions.lastOrNull { it.text("employeeId").uppercase() == code }
        candidates += Seen(last?.text("occurredAt") ?: state.text("startedAt"), activity, null, segment?.text("startedAt") ?: state.text("startedAt"), last?.o("location"))
    }
    st.events.lastOrNull { it.text("employeeId").uppercase() == code && it.text("captureMode") != "tier" }?.let { event ->
        val payload = event.o("payload") ?: obj()
        val snapshot = payload.o("recordSnapshot")
        val phase = payload.text("phase").ifBlank { event.text("eventType") }
        val ended = event.text("eventType") in listOf("final_snapshot", "assistant_end_day") || phase == "end"
        candidates += Seen(event.text("deviceCreatedAt"), if (ended) "Day ended" else phase.replaceFirstChar(Char::uppercase), payload.textOrNull("jobId"),
            snapshot?.textOrNull("date") ?: event.text("deviceCreatedAt"),
            payload.o("location") ?: snapshot?.o("dayEndLocation") ?: snapshot?.o("dayStartLocation"))
    }
    (st.tierDays[code] ?: st.closedTierDays.lastOrNull { it.text("employeeCode") == code })?.let { day ->
        val open = day.objs("activities").lastOrNull { it["endedAt"] == null }
        val activity = when { day["endedAt"] != null -> "Day ended"; open != null -> open.text("kind").replaceFirstChar(Char::uppercase); else -> "Day started" }
        candidates += Seen(day.text("lastAt"), activity, open?.textOrNull("jobId"), open?.text("startedAt") ?: day.text("startedAt"),
            (day["endLocation"] ?: day["startLocation"]).asObj())
    }
    return candidates.maxByOrNull { instantOrNull(it.at) ?: java.time.Instant.EPOCH }
}

private fun liveStatus(account: Obj): Obj {
    val code = account.text("code").uppercase()
    val seen = latest(code)?.takeIf { localDate(it.at) == today().toString() }
    val job = seen?.jobId?.let(st::job)
    return obj(
        "employeeCode" to code, "employeeName" to st.name(code), "activity" to (seen?.activity ?: "Offline"),
        "jobId" to seen?.jobId, "clientName" to job?.get("clientName"),
        "elapsed" to seen?.let { if (it.activity == "Day ended") "" else elapsed(it.since) }, "lastSeenAt" to seen?.at,
        "syncStatus" to (seen?.let { "Last update ${it.at.substringAfter('T').take(5)} UTC" } ?: "No update today"),
    )
}

private fun liveLocation(account: Obj): Obj? {
    val code = account.text("code").uppercase()
    val seen = latest(code) ?: return null
    val location = seen.location ?: return null
    val latitude = location.num("latitude") ?: location.num("lat") ?: return null
    val longitude = location.num("longitude") ?: location.num("lng") ?: return null
    return obj(
        "employeeCode" to code, "employeeName" to st.name(code), "latitude" to latitude, "longitude" to longitude,
        "capturedAt" to (location.textOrNull("capturedAt") ?: seen.at), "locationText" to seen.jobId?.let(st::job)?.get("locationText"),
    )
}

// ---- Timesheets ----

private fun workdays(c: Call): Any {
    val start = dateOrNull(c.query["startDate"].orEmpty()) ?: fail(400, "startDate must be a date (yyyy-MM-dd).")
    val end = dateOrNull(c.query["endDate"].orEmpty()) ?: fail(400, "endDate must be a date (yyyy-MM-dd).")
    val rows = st.dayRecords().map { record ->
        // Records sent through /workday/sync are completed days; the rest are known only from live events.
        obj("id" to record["id"], "employeeCode" to record.text("employeeId").uppercase(), "employeeName" to st.name(record.text("employeeId")),
            "date" to localDate(record.text("date")), "totalHours" to (record.num("totalHours") ?: 0.0),
            "totalDistanceKm" to record.num("totalDistanceKm"), "reviewStatus" to if (record.text("id") in st.records) "pending_review" else "in_progress")
    } + st.closedTierDays.map { day ->
        obj("id" to day["id"], "employeeCode" to day["employeeCode"], "employeeName" to st.name(day.text("employeeCode")),
            "date" to localDate(day.text("startedAt")), "totalHours" to day["totalHours"], "reviewStatus" to "pending_review")
    }
    val inRange = rows.filter { row -> dateOrNull(row.text("date"))?.let { !it.isBefore(start) && !it.isAfter(end) } == true }
    return obj("workdays" to inRange.take(limit(c, 500)))
}
