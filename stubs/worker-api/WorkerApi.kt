// Part of the stand-in server (see StandIn.kt): not the real backend. Worker API: sign-in, the work
// setup, workday events and records, media, the tier workday, the worker timeline, assistant teams
// and tasks, network usage.
package standin

import java.security.SecureRandom

private val st get() = StandIn.state

fun workerRoutes() = listOf(
    Route(Host.WORKER, "POST", "/workday/mobile-auth/login", Auth.NONE, ::login),
    Route(Host.WORKER, "POST", "/workday/worker/validate", Auth.WORKER, ::validate),
    Route(Host.WORKER, "GET", "/workday/worker/capabilities", Auth.WORKER) { capabilities(it.me) },
    Route(Host.WORKER, "POST", "/workday/events", Auth.OPTIONAL, ::workdayEvent),
    Route(Host.WORKER, "POST", "/workday/sync", Auth.OPTIONAL, ::syncRecord),
    Route(Host.WORKER, "POST", "/media/upload", Auth.WORKER, ::uploadMedia),
    Route(Host.WORKER, "POST", "/media/status", Auth.WORKER) { c -> obj("confirmed" to c.body.strings("mediaIds").filter { it in st.media }) },
    Route(Host.WORKER, "POST", "/workday/worker-timeline/status", Auth.WORKER, ::timelineStatus),
    Route(Host.WORKER, "POST", "/workday/worker-timeline/transition", Auth.WORKER, ::timelineTransition),
    Route(Host.WORKER, "POST", "/workday/assistant-day/status", Auth.WORKER, ::assistantDayStatus),
    Route(Host.WORKER, "POST", "/workday/assistant-team/claim", Auth.WORKER, ::claimAssistants),
    Route(Host.WORKER, "POST", "/workday/assistant-team/release", Auth.WORKER, ::releaseAssistants),
    Route(Host.WORKER, "POST", "/workday/assistant-team/transfer", Auth.WORKER, ::transferAssistant),
    Route(Host.WORKER, "GET", "/workday/assistant-tasks", Auth.WORKER, ::assistantTasks),
    Route(Host.WORKER, "POST", "/workday/assistant-tasks", Auth.WORKER, ::createAssistantTask),
    Route(Host.WORKER, "PATCH", "/workday/assistant-tasks/{id}/status", Auth.WORKER, ::updateAssistantTask),
    Route(Host.WORKER, "POST", "/workday/network-usage", Auth.WORKER, ::networkUsage),
)

private val random = SecureRandom()

private fun login(c: Call): Any {
    val email = c.body.text("email").lowercase()
    val password = c.body["password"]?.toString().orEmpty()
    if (email.isBlank() || password.isEmpty()) fail(400, "Enter your email and password.")
    val account = st.accounts.firstOrNull { it.text("email").lowercase() == email && it["password"] == password }
        ?: fail(401, "Incorrect email or password.")
    val token = ByteArray(32).also(random::nextBytes).joinToString("") { "%02x".format(it) }
    st.tokens[token] = account.text("code")
    val roles = st.roles(account)
    return obj(
        "ok" to true, "token" to token, "tenantId" to st.business.text("tenantId"),
        "businessCode" to st.business.text("code"), "businessName" to st.business.text("name"),
        "workerCode" to account.text("code"), "displayName" to st.name(account.text("code")),
        "loginEmail" to account.text("email"), "allowedRoles" to roles, "roleSelectionRequired" to (roles.size > 1),
    )
}

private fun validate(c: Call): Any {
    if (!c.body.text("business").equals(st.business.text("code"), ignoreCase = true)) {
        fail(403, "This login does not belong to business ${c.body.text("business")}.")
    }
    val me = c.me
    val jobs = st.visibleJobs(me)
    val jobIds = jobs.map { it.text("jobId") }.toSet()
    return obj(
        "ok" to true, "tenantId" to st.business.text("tenantId"), "businessName" to st.business.text("name"),
        "employeeId" to c.code, "displayMode" to st.business.text("displayMode").ifBlank { "id" },
        "employeeProfiles" to st.accounts.filter { "team_leader" in st.roles(it) }.map(st::profile),
        "assistantProfiles" to st.accounts.filter { "assistant" in st.roles(it) }.map(st::profile),
        "employeeMessages" to st.messages.filter { it.strings("to").isEmpty() || c.code in it.strings("to") }
            .associate { it.text("id") to it.text("text") },
        "vehicleProfiles" to st.vehicles,
        "appConfig" to st.appConfig, "jobCardConfig" to st.jobCardConfig,
        "plannedJobs" to jobs.map { directoryJob(it) },
        "jobSubtasks" to st.subtasks.filter { it.text("jobId") in jobIds }.map { directorySubtask(it) },
        "staffReminders" to st.reminders.filter { it.text("status") != "archived" && (it.strings("employeeCodes").isEmpty() || c.code in it.strings("employeeCodes")) },
        "assistantTasks" to tasksFor(c),
        "siteQcMaterialsEnabled" to (st.business.flag("siteQcMaterialsEnabled") == true),
        "jobInspectionsEnabled" to (st.business.flag("jobInspectionsEnabled") == true),
    )
}

private fun directoryJob(job: Obj): Obj = LinkedHashMap(job).apply {
    put("status", st.jobStatus(job))
    val context = st.jobContext(job)
    put("projectContext", context)
    put("projectContextKnown", job.o("project") != null)
}

private fun directorySubtask(subtask: Obj): Obj {
    val job = st.job(subtask.text("jobId")) ?: obj()
    return LinkedHashMap(subtask).apply {
        put("clientName", job.text("clientName")); put("siteName", job.text("siteName"))
        put("locationText", job.text("locationText")); put("jobDescription", job.text("description"))
        put("jobStatus", st.jobStatus(job)); put("scheduleIds", listOfNotNull(job.textOrNull("scheduleId")))
        put("visits", listOfNotNull(job.textOrNull("scheduleId")?.let {
            obj("scheduleId" to it, "scheduledDate" to job["scheduledDate"], "scheduledTime" to job["scheduledTime"], "status" to st.jobStatus(job), "visitType" to "planned")
        }))
        put("projectContext", st.subtaskContext(subtask))
        put("projectContextKnown", (subtask.o("project") ?: job.o("project")) != null)
    }
}

// ---- Tier workday ----

private fun capabilities(me: Obj): Obj {
    val code = me.text("code").uppercase()
    val day = st.tierDays[code]
    return obj(
        "employeeCode" to code, "displayName" to st.name(code), "businessName" to st.business.text("name"),
        "tierCode" to me.text("tierCode").ifBlank { st.business.text("tierCode") },
        "capabilities" to (me["capabilities"] ?: st.business["capabilities"] ?: emptyList<String>()),
        "openWorkday" to day?.let {
            obj("id" to it["id"], "state" to obj("activities" to it["activities"], "lastAt" to it["lastAt"], "sequence" to it["sequence"]))
        },
    )
}

private fun capabilityList(me: Obj) = (me["capabilities"] ?: st.business["capabilities"]).let { (it as? List<*>)?.map { c -> c.toString() }.orEmpty() }

private fun requireCapability(me: Obj, capability: String) {
    if (capability !in capabilityList(me)) fail(403, "Your plan does not include $capability.")
}

private val activityKinds = setOf("workshop", "travel", "job", "supplier", "fuel", "private")

private fun tierEvent(c: Call, event: Obj): Any {
    val code = c.code
    if (event.text("employeeId").uppercase() != code) fail(403, "You can only record your own workday.")
    if (st.events.any { it.text("eventId") == event.text("eventId") && it.text("eventId").isNotBlank() }) return obj("ok" to true, "duplicate" to true)
    val type = event.text("eventType")
    val at = event.text("deviceCreatedAt").takeIf { instantOrNull(it) != null } ?: fail(400, "deviceCreatedAt must be an ISO time.")
    val sequence = event.num("sequence")?.toLong() ?: fail(400, "sequence is required.")
    val payload = event.o("payload") ?: obj()
    if (type == "start_day") {
        if (st.tierDays[code] != null) fail(409, "A workday is already open. End it before starting another.")
        if (sequence != 1L) fail(409, "Out-of-order event: a new workday starts at sequence 1.")
        val id = event.textOrNull("workdayId") ?: fail(400, "workdayId is required.")
        st.tierDays[code] = obj("id" to id, "employeeCode" to code, "startedAt" to at, "startLocation" to payload["location"],
            "activities" to mutableListOf<Obj>(), "lastAt" to at, "sequence" to 1L)
        return recordTier(event, st.tierDays[code]!!)
    }
    val day = st.tierDays[code] ?: fail(409, "Start your day first.")
    if (event.text("workdayId") != day.text("id")) fail(409, "This event belongs to another workday.")
    val expected = (day.num("sequence") ?: 0.0).toLong() + 1
    if (sequence != expected) fail(409, "Out-of-order event: expected sequence $expected, got $sequence.")
    if (instantOrNull(at)!! < instantOrNull(day.text("lastAt"))!!) fail(409, "The event is older than the last one recorded.")
    val activities = day.objs("activities")
    val open = activities.lastOrNull { it["endedAt"] == null }
    when (type) {
        "activity_started", "activity_switched" -> {
            requireCapability(c.me, "timed_activity")
            if (type == "activity_started" && open != null) fail(409, "End the current activity first.")
            if (type == "activity_switched") (open ?: fail(409, "No activity is open to switch from."))["endedAt"] = at
            val kind = payload.text("kind").takeIf { it in activityKinds } ?: fail(400, "Unknown activity kind ${payload.text("kind")}.")
            // A job activity gets its own job id, which its job photos are filed under.
            val jobId = payload.textOrNull("jobId") ?: if (kind == "job") "TJ-${day.text("id").take(8)}-${activities.size + 1}" else null
            activities += obj("activityId" to (payload.textOrNull("activityId") ?: fail(400, "activityId is required.")), "kind" to kind)
                .apply { if (jobId != null) put("jobId", jobId); put("startedAt", at); put("endedAt", null) }
        }
        "activity_ended", "job_ended" -> {
            open ?: fail(409, "No activity is open.")
            if (payload.text("activityId") != open.text("activityId")) fail(409, "That activity is not the open one.")
            if ((type == "job_ended") != (open.text("kind") == "job")) fail(409, "Use job_ended for job activities and activity_ended for the rest.")
            open["endedAt"] = at
        }
        "day_completed" -> {
            open?.set("endedAt", at)
            day["endedAt"] = at
            day["endLocation"] = payload["location"]
            day["totalHours"] = hoursBetween(day.text("startedAt"), at)
            st.tierDays.remove(code)
            st.closedTierDays += day
        }
        else -> fail(400, "Unknown tier event type $type.")
    }
    return recordTier(event, day)
}

private fun recordTier(event: Obj, day: Obj): Obj {
    day["sequence"] = event.num("sequence")?.toLong()
    day["lastAt"] = event.text("deviceCreatedAt")
    event["receivedAt"] = now()
    st.events += event
    return obj("ok" to true, "workdayId" to day["id"], "sequence" to day["sequence"])
}

fun hoursBetween(from: String, to: String): Double {
    val start = instantOrNull(from) ?: return 0.0
    val end = instantOrNull(to) ?: return 0.0
    return Math.round(java.time.Duration.between(start, end).toMinutes() / 60.0 * 100) / 100.0
}

// ---- Workday events, records and media ----

private fun workdayEvent(c: Call): Any {
    val event = c.body
    if (event.text("captureMode") == "tier") {
        c.account ?: fail(401, "Sign in first.")
        return tierEvent(c, event)
    }
    for (key in listOf("eventId", "workdayId", "employeeId", "eventType", "deviceCreatedAt")) {
        if (event.text(key).isBlank()) fail(400, "$key is required.")
    }
    if (event.num("sequence") == null || event.o("payload") == null) fail(400, "sequence and payload are required.")
    // Delivery is retried until acknowledged, so a repeated event id is answered without storing it twice.
    if (st.events.none { it.text("eventId") == event.text("eventId") }) {
        event["receivedAt"] = now()
        st.events += event
    }
    return obj("ok" to true, "eventId" to event.text("eventId"))
}

private fun syncRecord(c: Call): Any {
    val record = c.body
    for (key in listOf("id", "employeeId", "date")) if (record.text(key).isBlank()) fail(400, "$key is required.")
    if (instantOrNull(record.text("date")) == null) fail(400, "date must be an ISO time.")
    record["receivedAt"] = now()
    st.records[record.text("id")] = record
    return obj("ok" to true, "id" to record.text("id"))
}

private fun uploadMedia(c: Call): Any {
    if (c.field("captureMode") == "tier") return uploadTierMedia(c)
    val id = c.field("photoId").ifBlank { fail(400, "photoId is required.") }
    val file = c.parts.firstOrNull { it.name == "photo" && it.fileName != null } ?: fail(400, "The photo file is missing.")
    if (file.bytes.isEmpty()) fail(400, "The photo file is empty.")
    st.media[id] = mediaEntry(id, c.code, file)
    return obj("ok" to true, "mediaId" to id)
}

private fun mediaEntry(id: String, code: String, file: Part, vararg extra: Pair<String, Any?>) = obj(
    "id" to id, "employeeCode" to code, "fileName" to file.fileName, "contentType" to file.contentType,
    "size" to file.bytes.size, "sha256" to sha256(file.bytes), "uploadedAt" to now(), *extra, "bytes" to file.bytes,
)

private fun uploadTierMedia(c: Call): Any {
    val kind = c.field("captureKind")
    requireCapability(c.me, when (kind) {
        "job_photo" -> "job_photos"
        "supplier_receipt", "fuel_receipt" -> "activity_receipts"
        "job_card", "receipt", "invoice" -> "document_capture"
        else -> fail(400, "Unknown capture kind $kind.")
    })
    val key = c.field("idempotencyKey").ifBlank { fail(400, "idempotencyKey is required.") }
    st.media.values.filter { it["idempotencyKey"] == key }.takeIf { it.isNotEmpty() }?.let { done ->
        return obj("ok" to true, "mediaIds" to done.map { it["id"] })
    }
    val day = st.tierDays[c.code] ?: fail(409, "Start your day first.")
    if (c.field("workdayId") != day.text("id")) fail(409, "The upload belongs to another workday.")
    if (instantOrNull(c.field("clientCreatedAt")) == null) fail(400, "clientCreatedAt must be an ISO time.")
    val jobId = c.field("jobId").ifBlank { null }
    val files = if (kind == "job_photo") {
        jobId ?: fail(400, "A job photo needs its jobId.")
        if (day.objs("activities").none { it.text("kind") == "job" && it.text("jobId") == jobId }) fail(409, "Job $jobId is not part of this workday.")
        val images = c.parts.filter { it.name == "image" && it.fileName != null }.ifEmpty { fail(400, "The image file is missing.") }
        val expected = c.field("sha256").lowercase().ifBlank { fail(400, "sha256 is required for job photos.") }
        if (images.any { sha256(it.bytes) != expected }) fail(400, "The photo's sha256 does not match its bytes.")
        images
    } else {
        c.parts.filter { it.name == "pages" && it.fileName != null }.ifEmpty { fail(400, "No pages were uploaded.") }
    }
    val ids = files.mapIndexed { index, file ->
        val id = "$key:${index + 1}"
        st.media[id] = mediaEntry(id, c.code, file, "captureMode" to "tier", "captureKind" to kind, "workdayId" to day["id"],
            "jobId" to jobId, "idempotencyKey" to key, "clientCreatedAt" to c.field("clientCreatedAt"),
            "locationSource" to c.field("locationSource"), "deviceId" to c.field("deviceId").ifBlank { null },
            "originalFilename" to c.field("originalFilename").ifBlank { null }, "eventId" to c.field("eventId").ifBlank { null })
        id
    }
    return obj("ok" to true, "mediaIds" to ids)
}

// ---- Worker timeline ----

private fun timelineEnabled() = st.business.flag("timelineEnabled") != false

private fun timelineStatus(c: Call): Any {
    if (!timelineEnabled()) fail(404, "Employee timeline is not enabled for this business.")
    val workDate = c.body.textOrNull("workDate")
    val states = c.body.strings("employeeIds").mapNotNull { id ->
        st.timelines[id.uppercase()]?.takeIf { workDate == null || it.text("workDate") == workDate }
    }
    return obj("ok" to true, "enabled" to true, "contractVersion" to 1, "states" to states)
}

private val destinations = setOf("workshop", "site", "independent", "break", "home", "other")

private fun timelineTransition(c: Call): Any {
    if (!timelineEnabled()) fail(404, "Employee timeline is not enabled for this business.")
    val b = c.body
    val id = b.text("employeeId").uppercase()
    st.account(id) ?: fail(404, "Unknown employee $id.")
    val type = b.text("transitionType")
    val at = b.text("occurredAt").takeIf { instantOrNull(it) != null } ?: fail(400, "occurredAt must be an ISO time.")
    val location = b.o("location")?.takeIf { it.text("capturedAt").isNotBlank() && it.text("source").isNotBlank() }
        ?: fail(400, "A location with capturedAt and source is required.")
    val key = b.textOrNull("idempotencyKey") ?: fail(400, "idempotencyKey is required.")
    if (st.timelineTransitions.any { it.text("idempotencyKey") == key }) return obj("ok" to true, "enabled" to true, "state" to st.timelines[id])
    val workDate = localDate(at)!!
    val current = st.timelines[id]?.takeIf { it.text("workDate") == workDate }
    val revision = (current?.num("revision") ?: 0.0).toLong()
    b.num("expectedRevision")?.let {
        if (it.toLong() != revision) fail(409, "The employee timeline changed elsewhere (now revision $revision). Refresh and try again.")
    }
    val open = current?.text("status") == "active"
    val starts = type in listOf("start_day", "start_leading", "join_team")
    if (!starts && !open) fail(409, "Start the employee day first.")
    if (type == "start_day" && open) fail(409, "The employee day is already active.")
    val destination = b.textOrNull("destinationType")?.also { if (it !in destinations) fail(400, "Unknown destination $it.") }
    val paid = b.textOrNull("paidStatus")?.also { if (it !in listOf("paid", "unpaid", "end_day")) fail(400, "Unknown paid status $it.") }
    val leader = b.textOrNull("toTeamLeaderId")?.uppercase()
    val context = when (type) {
        "start_day", "work_independently" -> "independent"
        "start_leading" -> "leading"
        "join_team", "fetch_rejoin", "transfer_team" -> "with_team"
        "drop_off" -> destination?.takeIf { it != "other" } ?: "site"
        "end_day" -> null
        else -> fail(400, "Unknown transition $type.")
    }
    if (context == "with_team") {
        if (leader == null || !st.hasRole(leader, "team_leader")) fail(400, "Choose a team leader to join.")
        val holder = st.holder(id, workDate)
        if (type == "join_team" && holder != null && holder.text("teamLeaderId") != leader) {
            fail(409, "$id is attached to ${holder.text("teamLeaderName")}. That leader must release or transfer them first.")
        }
    }
    val state = if (open) current!! else obj(
        "employeeId" to id, "workDate" to workDate, "sessionId" to newId("session"), "status" to "active",
        "startedAt" to at, "endedAt" to null, "revision" to 0L, "currentSegment" to null, "segments" to mutableListOf<Obj>(),
    )
    state.o("currentSegment")?.let { it["endedAt"] = at; it["endLocation"] = location }
    if (context == null) {
        state["status"] = "ended"; state["endedAt"] = at; state["currentSegment"] = null
        st.attachments.remove(id)
    } else {
        val segment = obj(
            "id" to newId("seg"), "contextType" to context, "startedAt" to at, "endedAt" to null,
            "teamLeaderId" to leader, "teamLeaderName" to leader?.let(st::name), "destinationType" to destination,
            "destinationLabel" to b.textOrNull("destinationLabel"), "paidStatus" to (paid ?: if (context == "home") "unpaid" else "paid"),
            "startLocation" to location, "endLocation" to null, "reason" to b.textOrNull("reason"),
        )
        state.objs("segments") += segment
        state["currentSegment"] = segment
        // Only a team segment keeps an attachment: a dropped-off assistant is free for another leader.
        if (leader != null) attach(id, leader, workDate, at, b.textOrNull("leaderWorkdayId")) else st.attachments.remove(id)
    }
    state["revision"] = revision + 1
    st.timelines[id] = state
    st.timelineTransitions += LinkedHashMap(b).apply { put("receivedAt", now()); put("byEmployeeCode", c.code) }
    return obj("ok" to true, "enabled" to true, "state" to state)
}

// ---- Assistant teams ----

private fun attach(assistant: String, leader: String, workDate: String, at: String, leaderWorkdayId: String?) {
    val previous = st.holder(assistant, workDate)?.takeIf { it.text("teamLeaderId") == leader }
    st.attachments[assistant] = obj(
        "assistantId" to assistant, "teamLeaderId" to leader, "teamLeaderName" to st.name(leader), "workDate" to workDate,
        "attachedAt" to (previous?.get("attachedAt") ?: at), "leaderWorkdayId" to leaderWorkdayId,
        "assignmentId" to (previous?.get("assignmentId") ?: newId("assign")),
    )
}

private fun conflict(message: String, holders: List<Obj>): Nothing = fail(
    409, message,
    "conflicts" to holders.map { it.only("assistantId", "teamLeaderId", "teamLeaderName") },
)

private fun assistantIds(c: Call, key: String = "assistantIds"): List<String> {
    val ids = (c.body.strings(key).ifEmpty { listOfNotNull((c.body[key] as? String)?.ifBlank { null }) }).map { it.uppercase() }.distinct()
    if (ids.isEmpty()) fail(400, "Choose at least one assistant.")
    ids.firstOrNull { !st.hasRole(it, "assistant") }?.let { fail(400, "$it is not an assistant.") }
    return ids
}

private fun claimAssistants(c: Call): Any {
    val ids = assistantIds(c)
    val leader = c.body.text("requestedTeamLeaderId").uppercase().ifBlank { c.code }
    if (!st.hasRole(leader, "team_leader")) fail(400, "$leader is not a team leader.")
    val workDate = c.body.textOrNull("workDate") ?: localDate(c.body.text("attachedAt")) ?: today().toString()
    val held = ids.mapNotNull { st.holder(it, workDate)?.takeIf { h -> h.text("teamLeaderId") != leader } }
    if (held.isNotEmpty()) conflict("${held.joinToString { it.text("assistantId") }} already works with another team leader.", held)
    val at = c.body.textOrNull("attachedAt") ?: now()
    ids.forEach { attach(it, leader, workDate, at, c.body.textOrNull("leaderWorkdayId")) }
    st.teamActions += obj("action" to "claim", "by" to c.code, "assistantIds" to ids, "teamLeaderId" to leader, "at" to at)
    return obj("ok" to true, "message" to "Attached to ${st.name(leader)}.")
}

/** Only the holding leader (or a manager) may let an assistant go or hand him on. */
private fun requireHolder(c: Call, ids: List<String>) {
    if (st.isManager(c.me)) return
    val others = ids.filter { it != c.code }.mapNotNull { st.attachments[it]?.takeIf { h -> h.text("teamLeaderId") != c.code } }
    if (others.isNotEmpty()) conflict("Only the leader an assistant works with can release or transfer them.", others)
}

private fun releaseAssistants(c: Call): Any {
    val ids = assistantIds(c)
    requireHolder(c, ids)
    ids.forEach { st.attachments.remove(it) }
    st.teamActions += obj("action" to "release", "by" to c.code, "assistantIds" to ids, "reason" to c.body.text("reason"), "at" to c.body["detachedAt"])
    return obj("ok" to true)
}

private fun transferAssistant(c: Call): Any {
    val id = assistantIds(c, "assistantId").single()
    val target = c.body.text("toTeamLeaderId").uppercase()
    if (!st.hasRole(target, "team_leader")) fail(400, "Choose the team leader to transfer to.")
    requireHolder(c, listOf(id))
    val at = c.body.textOrNull("transferredAt") ?: now()
    attach(id, target, localDate(at) ?: today().toString(), at, null)
    st.teamActions += obj("action" to "transfer", "by" to c.code, "assistantIds" to listOf(id), "teamLeaderId" to target, "reason" to c.body.text("reason"), "at" to at)
    return obj("ok" to true, "message" to "Transferred to ${st.name(target)}.")
}

private fun assistantDayStatus(c: Call): Any {
    val workDate = c.body.textOrNull("workDate") ?: today().toString()
    val statuses = assistantIds(c).map { id ->
        val timeline = st.timelines[id]?.takeIf { it.text("workDate") == workDate }
        val events = st.events.filter { it.text("employeeId").uppercase() == id && localDate(it.text("deviceCreatedAt")) == workDate }
        val started = timeline != null || events.any { it.text("eventType") in listOf("start", "start_day", "assistant_start_day") }
        val ended = timeline?.text("status") == "ended" || events.any { it.text("eventType") in listOf("assistant_end_day", "day_completed", "final_snapshot") }
        val holder = st.holder(id, workDate)
        obj(
            "assistantId" to id, "started" to started, "active" to (started && !ended),
            "assignmentId" to holder?.get("assignmentId"), "teamLeaderId" to holder?.get("teamLeaderId"),
            "teamLeaderName" to holder?.get("teamLeaderName"), "attachedAt" to holder?.get("attachedAt"),
            "attachedToCurrentLeader" to (holder?.text("teamLeaderId") == c.code),
        )
    }
    return obj("ok" to true, "statuses" to statuses)
}

// ---- Assistant tasks ----

private fun tasksFor(c: Call): List<Obj> = st.assistantTasks.filter { task ->
    st.isManager(c.me) || c.code in task.strings("assignedToAssistantIds").map { it.uppercase() } ||
        task.text("teamLeaderId").uppercase() == c.code || task.text("assignedByCode").uppercase() == c.code
}

private fun assistantTasks(c: Call): Any {
    val status = c.query["status"].orEmpty().ifBlank { "all" }
    return obj("ok" to true, "tasks" to tasksFor(c).filter { status == "all" || it.text("status") == status })
}

private fun createAssistantTask(c: Call): Any {
    val b = c.body
    val ids = assistantIds(c, "assignedToAssistantIds")
    val title = b.textOrNull("title") ?: fail(400, "Give the task a title.")
    val job = b.textOrNull("jobId")?.let { st.job(it) ?: fail(404, "Job $it not found.") }
    val task = obj(
        "id" to newId("task"), "assignedToAssistantIds" to ids, "assignedByCode" to c.code,
        "assignedByRole" to st.roles(c.me).firstOrNull().orEmpty(), "teamLeaderId" to (b.textOrNull("teamLeaderId")?.uppercase() ?: c.code),
        "taskType" to b.text("taskType").ifBlank { "general" }, "title" to title, "instructions" to b.text("instructions"),
        "description" to b.text("instructions"), "jobId" to job?.get("jobId"), "clientName" to job?.get("clientName"),
        "siteName" to job?.get("siteName"), "status" to "open", "priority" to b.text("priority").ifBlank { "normal" },
        "dueAt" to b.textOrNull("dueAt"), "dueDate" to b.textOrNull("dueAt")?.let(::localDate), "assignedBy" to st.name(c.code),
        "assignedTo" to ids.joinToString { st.name(it) }, "createdAt" to now(), "updatedAt" to now(),
    )
    st.assistantTasks += task
    return obj("ok" to true, "task" to task)
}

private val taskStatuses = listOf("open", "in_progress", "completed", "cancelled")

private fun updateAssistantTask(c: Call): Any {
    val task = tasksFor(c).firstOrNull { it.text("id") == c.params["id"] }
        ?: st.assistantTasks.firstOrNull { it.text("id") == c.params["id"] }?.let { fail(403, "This task is not yours.") }
        ?: fail(404, "Task not found.")
    val status = c.body.text("status").takeIf { it in taskStatuses } ?: fail(400, "Unknown task status ${c.body.text("status")}.")
    if (task.text("status") in listOf("completed", "cancelled") && status != task.text("status")) fail(409, "This task is already ${task.text("status")}.")
    task["status"] = status
    if (status == "in_progress" && task["startedAt"] == null) task["startedAt"] = now()
    if (status == "completed") task["completedAt"] = now()
    c.body.textOrNull("completionNotes")?.let { task["completionNotes"] = it }
    task["updatedAt"] = now()
    return obj("ok" to true, "task" to task)
}

// ---- Network usage ----

private val counters = listOf(
    "cellularUploadBytes", "cellularDownloadBytes", "nonCellularUploadBytes", "nonCellularDownloadBytes",
    "mediaBytes", "syncBytes", "apiBytes", "telemetryBytes", "sampleCount",
)

private fun networkUsage(c: Call): Any {
    val b = c.body
    val device = b.textOrNull("deviceId") ?: fail(400, "deviceId is required.")
    val entries = b.objs("entries")
    entries.forEach { entry ->
        dateOrNull(entry.text("usageDate")) ?: fail(400, "usageDate must be a date.")
        counters.firstOrNull { (entry.num(it) ?: 0.0) < 0 }?.let { fail(400, "$it must not be negative.") }
    }
    entries.forEach { entry ->
        val total = st.networkTotals.getOrPut("$device|${entry.text("usageDate")}") {
            obj("deviceId" to device, "usageDate" to entry.text("usageDate"), "employeeCode" to c.code)
        }
        counters.forEach { total[it] = ((total.num(it) ?: 0.0) + (entry.num(it) ?: 0.0)).toLong() }
        total["platform"] = b.text("platform").ifBlank { "android" }
        total["appVersion"] = b.text("appVersion")
    }
    st.networkUploads += LinkedHashMap(b).apply { put("employeeCode", c.code); put("receivedAt", now()) }
    return obj("ok" to true)
}
