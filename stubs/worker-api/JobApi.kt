// Part of the stand-in server (see StandIn.kt): not the real backend. Worker API for jobs: subtasks,
// additional work, site QC and materials, checklists, project progress and job inspections.
package standin

import java.time.LocalDate

private val st get() = StandIn.state

fun jobRoutes() = listOf(
    Route(Host.WORKER, "POST", "/business/worker/job-subtasks/{id}/{action}", Auth.WORKER, ::subtaskAction),
    Route(Host.WORKER, "POST", "/business/worker/jobs/{jobId}/additional-work", Auth.WORKER, ::additionalWork),
    Route(Host.WORKER, "GET", "/business/worker/site-workflows/jobs/{jobId}", Auth.WORKER, ::siteWorkflowJob),
    Route(Host.WORKER, "POST", "/business/worker/site-workflows/qc/inspections", Auth.WORKER, ::qcInspection),
    Route(Host.WORKER, "POST", "/business/worker/site-workflows/requisitions", Auth.WORKER, ::requisition),
    Route(Host.WORKER, "POST", "/business/worker/site-workflows/requisitions/{id}/delivery", Auth.WORKER, ::delivery),
    Route(Host.WORKER, "GET", "/business/checklists/worker/due", Auth.WORKER, ::dueChecklists),
    Route(Host.WORKER, "POST", "/business/checklists/worker/submissions", Auth.WORKER, ::submitChecklist),
    Route(Host.WORKER, "GET", "/business/worker/projects/context", Auth.WORKER, ::projectContext),
    Route(Host.WORKER, "GET", "/business/worker/projects/contexts", Auth.WORKER, ::projectContexts),
    Route(Host.WORKER, "POST", "/business/worker/projects/start-check", Auth.WORKER, ::projectStartCheck),
    Route(Host.WORKER, "POST", "/business/worker/projects/progress", Auth.WORKER, ::projectProgress),
    Route(Host.WORKER, "GET", "/business/worker/job-inspections/templates", Auth.WORKER, ::inspectionTemplates),
    Route(Host.WORKER, "GET", "/business/worker/jobs/{jobId}/inspections", Auth.WORKER, ::inspectionHistory),
    Route(Host.WORKER, "POST", "/business/worker/jobs/{jobId}/inspections", Auth.WORKER, ::createInspection),
    Route(Host.WORKER, "POST", "/business/worker/jobs/{jobId}/inspections/{id}", Auth.WORKER, ::saveInspection),
)

private fun jobOf(c: Call, id: String = c.params["jobId"].orEmpty()): Obj = st.job(id) ?: fail(404, "Job $id not found.")

private fun eventKey(b: Obj) = b.textOrNull("clientEventId") ?: fail(400, "clientEventId is required.")

// ---- Subtasks ----

private val finished = listOf("completed", "submitted", "approved")

/** The app's own key rules (WorkerJobSubtaskChecklistItem.responseKey, WorkerJobSubtaskRequirement.requirementKey). */
private fun checkKey(item: Obj) = listOf("id", "key", "label", "title").firstNotNullOfOrNull { item.textOrNull(it) } ?: "check"

private fun proofKey(item: Obj) = listOf("key", "id", "label", "title").firstNotNullOfOrNull { item.textOrNull(it) } ?: "proof"

private fun label(item: Obj) = item.textOrNull("label") ?: item.textOrNull("title") ?: checkKey(item)

private fun subtaskAction(c: Call): Any {
    val action = c.params["action"].takeIf { it in listOf("start", "pause", "submit", "block") } ?: fail(404, "No such endpoint.")
    val subtask = st.subtask(c.params["id"].orEmpty()) ?: fail(404, "Subtask ${c.params["id"]} not found.")
    val b = c.body
    if (b.text("jobId") != subtask.text("jobId")) fail(400, "This subtask belongs to job ${subtask.text("jobId")}.")
    val key = eventKey(b)
    if (st.subtaskTransitions.any { it.text("clientEventId") == key }) return obj("ok" to true)
    val status = subtask.text("status").ifBlank { "to_do" }
    when (action) {
        "start" -> startSubtask(subtask, status, b)
        "pause" -> stopClock(subtask, now()) ?: fail(409, "This subtask is not running.")
        "submit" -> submitSubtask(subtask, status, b)
        else -> blockSubtask(subtask, status, b)
    }
    st.subtaskTransitions += obj(
        "action" to action, "subtaskId" to subtask.text("id"), "jobId" to subtask.text("jobId"), "scheduleId" to b["scheduleId"],
        "employeeCode" to c.code, "clientEventId" to key, "receivedAt" to now(), "body" to b,
    )
    return obj("ok" to true, "status" to subtask["status"])
}

private fun startSubtask(subtask: Obj, status: String, b: Obj) {
    if (status !in listOf("to_do", "in_progress") || subtask.text("scopeState") == "approval_required") {
        fail(409, "This subtask cannot be started while it is ${status.replace('_', ' ')}.")
    }
    val waiting = subtask.strings("dependencyIds").mapNotNull(st::subtask).filter { it.text("status") !in finished }
    if (waiting.isNotEmpty()) fail(409, "Finish ${waiting.joinToString { it.text("title") }} first.")
    st.subtaskContext(subtask)?.takeIf { it.flag("canStart") != true }?.let {
        fail(409, it.textOrNull("blockedReason") ?: "The project milestone is not ready to start (${it.text("readiness")}).")
    }
    val at = b.text("startedAt").takeIf { instantOrNull(it) != null } ?: fail(400, "startedAt must be an ISO time.")
    subtask["status"] = "in_progress"
    subtask.putIfAbsent("startedAt", at)
    // Starting a running subtask again (another device, a retry) keeps its clock.
    subtask.putIfAbsent("activeSince", at)
}

/** Adds the running time to actualMinutes; null when the subtask was not running. */
private fun stopClock(subtask: Obj, at: String): Unit? {
    val since = subtask.remove("activeSince")?.toString() ?: return null
    subtask["actualMinutes"] = (subtask.num("actualMinutes") ?: 0.0).toLong() + Math.round(hoursBetween(since, at) * 60)
    return Unit
}

private fun submitSubtask(subtask: Obj, status: String, b: Obj) {
    if (status != "in_progress") fail(409, "Start this subtask before submitting it.")
    val ended = b.text("endedAt").takeIf { instantOrNull(it) != null } ?: fail(400, "endedAt must be an ISO time.")
    val ticked = b.objs("checklistResponses").filter { it.flag("completed") == true }.map { it.text("id") }.toSet()
    subtask.objs("checklistDefinition").filter { it.flag("required") != false && checkKey(it) !in ticked }.takeIf { it.isNotEmpty() }?.let {
        fail(400, "Complete the checklist: ${it.joinToString { item -> label(item) }}.")
    }
    val proven = b.objs("evidence").filter { it.textOrNull("mediaReferenceId") != null || it.textOrNull("valueText") != null }
        .map { it.text("requirementKey") }.toSet()
    subtask.objs("evidenceRequirements").filter { it.flag("required") != false && proofKey(it) !in proven }.takeIf { it.isNotEmpty() }?.let {
        fail(400, "Missing proof: ${it.joinToString { item -> label(item) }}.")
    }
    stopClock(subtask, ended)
    subtask["status"] = if (subtask.flag("reviewRequired") == true) "submitted" else "completed"
    subtask["completedAt"] = ended
    subtask["technicianNotes"] = b.text("technicianNotes")
}

private fun blockSubtask(subtask: Obj, status: String, b: Obj) {
    if (status in finished) fail(409, "This subtask is already $status.")
    val reason = b.textOrNull("reason") ?: fail(400, "Say what is blocking the work.")
    val canContinue = b.flag("canCurrentVisitContinue") ?: fail(400, "Say whether the visit can continue.")
    stopClock(subtask, now())
    subtask["status"] = "blocked"
    subtask["blockedReasonCode"] = b.text("reasonCode").ifBlank { "field_blocker" }
    subtask["blockedReason"] = reason
    subtask["canCurrentVisitContinue"] = canContinue
}

private fun additionalWork(c: Call): Any {
    val job = jobOf(c)
    val b = c.body
    val key = eventKey(b)
    st.additionalWork.firstOrNull { it.text("clientEventId") == key }?.let { return obj("ok" to true, "id" to it["id"]) }
    for (field in listOf("title", "description", "disposition")) b.textOrNull(field) ?: fail(400, "$field is required.")
    b.flag("canCurrentVisitContinue") ?: fail(400, "Say whether the visit can continue.")
    val item = LinkedHashMap(b).apply {
        put("id", newId("aw")); put("jobId", job.text("jobId")); putIfAbsent("urgency", "normal"); putIfAbsent("photos", emptyList<String>())
        put("status", "proposed"); put("employeeCode", c.code); put("createdAt", now())
    }
    st.additionalWork += item
    return obj("ok" to true, "id" to item["id"])
}

// ---- Site QC and materials ----

private fun requireSiteWorkflow() {
    if (st.business.flag("siteQcMaterialsEnabled") != true) fail(403, "Site QC and materials are not enabled for this business.")
}

private fun siteWorkflowJob(c: Call): Any {
    val job = jobOf(c)
    val id = job.text("jobId")
    return obj(
        "enabled" to (st.business.flag("siteQcMaterialsEnabled") == true),
        "job" to obj("jobId" to id, "siteName" to job.text("siteName")),
        "templates" to st.qcTemplates.filter { it.strings("jobIds").isEmpty() || id in it.strings("jobIds") }
            .map { template -> LinkedHashMap(template).apply { put("itemCount", template.objs("items").size) } },
        "inspections" to st.qcInspections.filter { it.text("jobId") == id }
            .map { it.only("id", "templateName", "status", "employeeCode", "submittedAt", "reviewNote") },
        "requisitions" to st.requisitions.filter { it.text("jobId") == id },
    )
}

private fun qcInspection(c: Call): Any {
    requireSiteWorkflow()
    val b = c.body
    val job = jobOf(c, b.text("jobId"))
    val template = st.qcTemplates.firstOrNull { it.text("id") == b.text("templateId") } ?: fail(404, "QC template ${b.text("templateId")} not found.")
    val results = b.objs("responses").filter { it.textOrNull("result") != null }.associate { it.text("itemId") to it.text("result").lowercase() }
    template.objs("items").filter { it.text("id") !in results }.takeIf { it.isNotEmpty() }?.let {
        fail(400, "Record a result for every check: ${it.joinToString { item -> item.text("check") }}.")
    }
    val inspection = LinkedHashMap(b).apply {
        put("id", newId("qc")); put("jobId", job.text("jobId")); put("templateName", template.text("name"))
        put("status", if (results.values.any { it == "fail" }) "failed" else "submitted")
        put("employeeCode", c.code); put("submittedAt", now()); put("reviewNote", null)
    }
    st.qcInspections += inspection
    return obj("ok" to true, "id" to inspection["id"])
}

private fun requisition(c: Call): Any {
    requireSiteWorkflow()
    val b = c.body
    val job = jobOf(c, b.text("jobId"))
    val items = b.objs("items").ifEmpty { fail(400, "Add at least one material.") }
    items.firstOrNull { it.textOrNull("description") == null || (it.num("quantity") ?: 0.0) <= 0 }?.let {
        fail(400, "Each material needs a description and a quantity above zero.")
    }
    val created = obj(
        "id" to newId("req"), "requisitionNo" to "REQ-%04d".format(st.requisitions.size + 1), "jobId" to job.text("jobId"),
        "siteName" to b.text("siteName").ifBlank { job.text("siteName") }, "requestedBy" to c.code, "requestedAt" to now(),
        "neededBy" to b.textOrNull("neededBy"), "urgency" to b.text("urgency").ifBlank { "normal" }, "status" to "requested",
        "items" to items.map { LinkedHashMap(it).apply { putIfAbsent("unit", "each"); putIfAbsent("specification", "") } },
        "scheduleId" to b.textOrNull("scheduleId"), "siteNotes" to b.text("siteNotes"), "deliveryNotePhotoIds" to emptyList<String>(),
    )
    st.requisitions += created
    return obj("ok" to true, "requisition" to created)
}

private fun delivery(c: Call): Any {
    requireSiteWorkflow()
    val requisition = st.requisitions.firstOrNull { it.text("id") == c.params["id"] } ?: fail(404, "Requisition not found.")
    if (requisition.text("status") == "delivered") fail(409, "This requisition was already received on site.")
    val b = c.body
    val number = b.textOrNull("deliveredByNumber") ?: fail(400, "Enter the delivery note number.")
    val at = now()
    requisition["status"] = "delivered"
    requisition["deliveryNoteNumber"] = number
    requisition["deliveryNotePhotoIds"] = b.strings("deliveredPhotoUrls")
    requisition["receivedOnSiteAt"] = at
    st.deliveries += obj("requisitionId" to requisition["id"], "deliveredByNumber" to number, "photoIds" to b.strings("deliveredPhotoUrls"),
        "receivedNotes" to b.text("receivedNotes"), "employeeCode" to c.code, "receivedAt" to at)
    return obj("ok" to true, "requisition" to requisition)
}

// ---- Checklists ----

private fun scheduledOn(schedule: Obj?, date: LocalDate): Boolean {
    schedule ?: return true
    if (dateOrNull(schedule.text("startDate"))?.isAfter(date) == true || dateOrNull(schedule.text("endDate"))?.isBefore(date) == true) return false
    return when (schedule.text("type")) {
        "weekly" -> date.dayOfWeek.value.toString() in schedule.strings("weekdays")
        "monthly" -> date.dayOfMonth.toString() in schedule.strings("monthDays")
        "once" -> schedule.text("startDate") == date.toString()
        else -> true
    }
}

/** Templates due that day, less those the employee already submitted for it. */
private fun dueChecklists(c: Call): Any {
    val date = dateOrNull(c.query["workDate"].orEmpty()) ?: fail(400, "workDate must be a date (yyyy-MM-dd).")
    val employee = c.query["employeeId"].orEmpty().ifBlank { c.code }.uppercase()
    val done = st.checklistSubmissions.filter { it.text("employeeId") == employee && it.text("workDate") == date.toString() }.map { it.text("templateId") }
    val due = st.checklists.filter { it.flag("active") != false && scheduledOn(it.o("schedule"), date) && it.text("id") !in done }
    return obj("workDate" to date.toString(), "employeeId" to employee, "templates" to due)
}

private fun submitChecklist(c: Call): Any {
    val b = c.body
    val template = st.checklists.firstOrNull { it.text("id") == b.text("templateId") } ?: fail(404, "Checklist ${b.text("templateId")} not found.")
    val date = dateOrNull(b.text("workDate")) ?: fail(400, "workDate must be a date (yyyy-MM-dd).")
    val employee = b.textOrNull("employeeId")?.uppercase() ?: fail(400, "employeeId is required.")
    val answers = b.objs("answers").associateBy { it.text("itemId") }
    val photos = b.strings("photoIds")
    for (item in template.objs("items")) {
        val state = answers[item.text("id")]?.text("answerState").orEmpty()
        if (state !in listOf("positive", "negative", "not_applicable")) fail(400, "Answer \"${item.text("label")}\".")
        if (state == "not_applicable" && item.flag("allowNotApplicable") != true) fail(400, "\"${item.text("label")}\" cannot be marked not applicable.")
        if (item.flag("requirePhoto") == true && photos.isEmpty()) fail(400, "Add a photo for \"${item.text("label")}\".")
    }
    if (template.flag("requirePhoto") == true && photos.isEmpty()) fail(400, "This checklist needs a photo.")
    // A resend (queued offline, then synced) replaces the earlier submission of that day.
    st.checklistSubmissions.removeAll { it.text("templateId") == template.text("id") && it.text("employeeId") == employee && it.text("workDate") == date.toString() }
    st.checklistSubmissions += LinkedHashMap(b).apply { put("id", newId("chk")); put("employeeId", employee); put("submittedBy", c.code); put("receivedAt", now()) }
    return obj("ok" to true)
}

// ---- Project progress (errors as ProjectApiError {error, message, code}) ----

private fun projectFail(status: Int, code: String, message: String): Nothing = fail(status, message, "code" to code)

private fun projectJob(id: String) = st.job(id) ?: projectFail(404, "job_not_found", "Job $id not found.")

private fun projectContext(c: Call): Any =
    obj("context" to st.jobContext(projectJob(c.query["jobId"].orEmpty().ifBlank { projectFail(400, "job_required", "jobId is required.") })))

private fun projectContexts(c: Call): Any = obj("contexts" to st.visibleJobs(c.me).flatMap { job ->
    listOfNotNull(st.jobContext(job)) + st.subtasks.filter { it.text("jobId") == job.text("jobId") && it.o("project") != null }.mapNotNull(st::subtaskContext)
}.distinctBy { it.text("jobId") + "|" + it.text("milestoneId") })

private fun projectStartCheck(c: Call): Any {
    // A job with no schedule here (entered by hand) is a job with no project.
    val job = st.job(c.body.text("jobId"))
    val jobId = job?.text("jobId") ?: c.body.text("jobId")
    val subtask = c.body.textOrNull("subtaskId")?.let { id ->
        st.subtask(id)?.takeIf { it.text("jobId") == jobId } ?: projectFail(404, "subtask_not_found", "Subtask $id is not part of this job.")
    }
    val context = if (subtask != null) st.subtaskContext(subtask) else job?.let(st::jobContext)
    return obj("allowed" to (context == null || context.flag("canStart") == true), "context" to context)
}

private fun projectProgress(c: Call): Any {
    val b = c.body
    val key = b.textOrNull("clientEventId") ?: projectFail(400, "client_event_required", "clientEventId is required.")
    // Reports are resent until settled: a known event id gets its current receipt, nothing is applied twice.
    st.progressReceipts[key]?.let { return obj("receipt" to it) }
    val job = projectJob(b.text("jobId"))
    val link = obj("projectId" to b.text("projectId"), "milestoneId" to b.text("milestoneId"))
    val links = listOfNotNull(job.o("project")) + st.subtasks.filter { it.text("jobId") == job.text("jobId") }.mapNotNull { it.o("project") }
    if (links.none { it.text("projectId") == link.text("projectId") && it.text("milestoneId") == link.text("milestoneId") }) {
        projectFail(409, "context_mismatch", "This job is not linked to that project milestone.")
    }
    val context = st.projectContext(job.text("jobId"), link)?.takeIf { it.text("milestoneId").isNotBlank() }
        ?: projectFail(404, "milestone_not_found", "That project milestone no longer exists.")
    if (b.text("contextVersion") != context.text("contextVersion") || b.text("contextToken") != context.text("contextToken")) {
        projectFail(409, "stale_context", "The project changed since this job was loaded. Refresh and report again.")
    }
    if (b.text("unit") != context.text("unit")) projectFail(400, "unit_mismatch", "Report this milestone in ${context.text("unit")}.")
    val delta = b.num("quantityDelta")?.takeIf { it > 0 && it.isFinite() } ?: projectFail(400, "invalid_quantity", "Enter a positive quantity.")
    val milestone = st.projects.first { it.text("projectId") == link.text("projectId") }.objs("milestones").first { it.text("milestoneId") == link.text("milestoneId") }
    val actual = milestone.num("actualQuantity") ?: 0.0
    val target = milestone.num("targetQuantity")
    val (status, reason) = when {
        context.flag("canReportProgress") != true -> "rejected" to (context.textOrNull("blockedReason") ?: "Progress cannot be reported while the milestone is ${context.text("readiness")}.")
        target != null && actual + delta > target + 1e-9 -> "review_required" to "This would pass the milestone target of ${"%.2f".format(target)} ${context.text("unit")}; the office reviews it."
        else -> "applied" to null
    }
    if (status == "applied") {
        milestone["actualQuantity"] = actual + delta
        // Reaching the target completes the milestone and changes its context version.
        if (st.milestoneDone(milestone)) {
            milestone["status"] = "complete"
            milestone["version"] = (milestone.num("version") ?: 1.0).toLong() + 1
        }
    }
    val receipt = obj(
        "clientEventId" to key, "status" to status, "reason" to reason, "projectId" to link["projectId"], "milestoneId" to link["milestoneId"],
        "quantityDelta" to delta, "appliedQuantityDelta" to (if (status == "applied") delta else 0.0),
        "actualQuantity" to milestone.num("actualQuantity"), "createdAt" to now(), "reviewedAt" to (if (status == "review_required") null else now()),
    )
    st.progressReceipts[key] = receipt
    st.progressReports += LinkedHashMap(b).apply { put("employeeCode", c.code); put("receivedAt", now()) }
    return obj("receipt" to receipt)
}

// ---- Job inspections ----

private val recordKeys = arrayOf(
    "id", "jobId", "scheduleId", "templateId", "templateKey", "templateVersion", "stage", "parentInspectionId",
    "inspector", "state", "readyState", "safeStateAction", "version",
)

private fun inspectionTemplates(c: Call): Any = obj(
    "templates" to if (st.business.flag("jobInspectionsEnabled") != true) emptyList() else st.inspectionTemplates.filter { it.text("status").ifBlank { "published" } == "published" },
)

private fun inspectionHistory(c: Call): Any {
    val jobId = jobOf(c).text("jobId")
    return obj("inspections" to st.jobInspections.filter { it.text("jobId") == jobId }.map { it.only(*recordKeys) })
}

private fun createInspection(c: Call): Any {
    val jobId = jobOf(c).text("jobId")
    val b = c.body
    val key = eventKey(b)
    st.jobInspections.firstOrNull { it.text("clientEventId") == key }?.let { return obj("inspection" to it.only(*recordKeys)) }
    val template = st.inspectionTemplates.firstOrNull { it.text("id") == b.text("templateId") } ?: fail(404, "Inspection template ${b.text("templateId")} not found.")
    val stage = b.textOrNull("stage") ?: fail(400, "stage is required.")
    val parentId = b.textOrNull("parentInspectionId")
    if (template.text("templateKind") == "retest") {
        val parent = st.jobInspections.firstOrNull { it.text("id") == parentId && it.text("jobId") == jobId } ?: fail(400, "A retest needs the inspection it retests.")
        if (parent.text("state") !in listOf("approved", "closed")) fail(409, "Only an approved or closed inspection can be retested.")
    }
    val record = obj(
        "id" to newId("insp"), "jobId" to jobId, "scheduleId" to b.textOrNull("scheduleId"), "templateId" to template.text("id"),
        "templateKey" to template.text("templateKey"), "templateVersion" to template["version"], "stage" to stage,
        "parentInspectionId" to parentId, "inspector" to st.name(c.code), "state" to "draft", "readyState" to "incomplete",
        "safeStateAction" to null, "version" to 1L, "clientEventId" to key, "employeeCode" to c.code, "createdAt" to now(),
        "answers" to mutableListOf<Obj>(), "findings" to mutableListOf<Obj>(), "saveEventIds" to mutableListOf<String>(),
    )
    st.jobInspections += record
    return obj("inspection" to record.only(*recordKeys))
}

private fun present(value: Any?) = when (value) {
    null -> false
    is String -> value.isNotBlank()
    is Collection<*> -> value.isNotEmpty()
    else -> true
}

private fun answered(question: Obj, answer: Obj?): Boolean {
    answer ?: return false
    if (answer.text("result") == "not_applicable") return answer.textOrNull("naReason") != null
    val hasValue = listOf("valueText", "valueNumber", "valueBoolean", "valueDate", "valueJson", "evidenceRefs").any { present(answer[it]) }
    return hasValue && (question.flag("resultRequired") != true || answer.text("result") in listOf("pass", "fail", "not_tested"))
}

private fun saveInspection(c: Call): Any {
    val jobId = jobOf(c).text("jobId")
    val record = st.jobInspections.firstOrNull { it.text("id") == c.params["id"] && it.text("jobId") == jobId } ?: fail(404, "Inspection not found.")
    val b = c.body
    val key = eventKey(b)
    if (key in record.strings("saveEventIds")) return obj("inspection" to record.only(*recordKeys))
    if (record.text("state") != "draft") fail(409, "This inspection was submitted and can no longer be changed.")
    val template = st.inspectionTemplates.first { it.text("id") == record.text("templateId") }
    val questions = template.objs("sections").flatMap { it.objs("questions") }
    val answers = b.objs("answers")
    answers.firstOrNull { a -> questions.none { it.text("key") == a.text("questionKey") } }?.let { fail(400, "Unknown question ${it.text("questionKey")}.") }
    answers.flatMap { it.objs("evidenceRefs") }.firstOrNull { it.text("referenceId") !in st.media }?.let { fail(400, "Proof ${it.text("referenceId")} has not been uploaded.") }
    val safeState = b.textOrNull("safeStateAction")
    b.objs("findings").forEach { finding ->
        finding.textOrNull("defectRisk") ?: fail(400, "Describe the defect of each finding.")
        if (finding.text("severity") == "critical" && finding.textOrNull("safeStateAction") == null && safeState == null) {
            fail(400, "A critical finding needs the safe-state action taken.")
        }
    }
    val missing = questions.filter { q -> q.flag("required") != false && !answered(q, answers.lastOrNull { it.text("questionKey") == q.text("key") }) }
    val submit = b.flag("submit") == true
    if (submit && missing.isNotEmpty()) fail(400, "Answer every required question before submitting: ${missing.joinToString { it.text("label") }}.")
    record["answers"] = answers
    record["findings"] = b.objs("findings")
    record["safeStateAction"] = safeState
    record["readyState"] = if (missing.isEmpty()) "ready" else "incomplete"
    if (submit) { record["state"] = "submitted"; record["submittedAt"] = now() }
    record["saveEventIds"] = record.strings("saveEventIds") + key
    record["version"] = (record.num("version") ?: 1.0).toLong() + 1
    record["updatedAt"] = now()
    return obj("inspection" to record.only(*recordKeys))
}
