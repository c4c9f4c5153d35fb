// Part of the stand-in server (see StandIn.kt): not the real backend. The in-memory state: the seed
// (stubs/worker-api/seed.json) plus everything the app sends, and the views derived from them.
package standin

import java.io.File
import java.time.Duration
import java.time.Instant
import java.util.UUID

/**
 * Everything the stand-in knows. Seed collections are the seed file's lists as mutable maps (tests
 * may edit them); the rest starts empty and fills with what the app sends.
 */
class State(seed: Obj) {
    val business: Obj = seed.o("business") ?: obj()
    val appConfig: Obj? = seed.o("appConfig")
    val jobCardConfig: Obj? = seed.o("jobCardConfig")
    /** email, password, code, firstName, lastName, roles, tierCode?, capabilities? */
    val accounts = seed.objs("accounts")
    val vehicles = seed.objs("vehicles")
    val jobs = seed.objs("plannedJobs")
    val subtasks = seed.objs("jobSubtasks")
    val checklists = seed.objs("checklists")
    val qcTemplates = seed.objs("qcTemplates")
    val requisitions = seed.objs("requisitions")
    val inspectionTemplates = seed.objs("inspectionTemplates")
    /** Projects with milestones; jobs and subtasks point at one with `project: {projectId, milestoneId}`. */
    val projects = seed.objs("projects")
    val reminders = seed.objs("staffReminders")
    /** {id, to: [codes] (empty = everyone), text} */
    val messages = seed.objs("employeeMessages")
    val assistantTasks = seed.objs("assistantTasks")

    /** token → employee code */
    val tokens = mutableMapOf<String, String>()
    val events = mutableListOf<Obj>()
    /** Day records from /workday/sync by record id. */
    val records = linkedMapOf<String, Obj>()
    /** One entry per uploaded file by media id; `bytes` holds the file. */
    val media = linkedMapOf<String, Obj>()
    val checklistSubmissions = mutableListOf<Obj>()
    val subtaskTransitions = mutableListOf<Obj>()
    val additionalWork = mutableListOf<Obj>()
    val qcInspections = mutableListOf<Obj>()
    val deliveries = mutableListOf<Obj>()
    /** Full job-inspection records (answers and findings included). */
    val jobInspections = mutableListOf<Obj>()
    /** Project progress receipts by clientEventId, and the reports as sent. */
    val progressReceipts = linkedMapOf<String, Obj>()
    val progressReports = mutableListOf<Obj>()
    val networkUploads = mutableListOf<Obj>()
    /** "deviceId|usageDate" → summed counters */
    val networkTotals = linkedMapOf<String, Obj>()
    val createdJobs = mutableListOf<Obj>()
    val scheduleChanges = mutableListOf<Obj>()
    /** QC review by job id. */
    val reviews = linkedMapOf<String, Obj>()
    /** Worker timeline state per employee code (WorkerTimelineState shape) and every transition received. */
    val timelines = linkedMapOf<String, Obj>()
    val timelineTransitions = mutableListOf<Obj>()
    /** Assistant code → {assistantId, teamLeaderId, teamLeaderName, workDate, attachedAt, assignmentId}. */
    val attachments = linkedMapOf<String, Obj>()
    val teamActions = mutableListOf<Obj>()
    /** Open tier workday per employee code, and the closed ones. */
    val tierDays = linkedMapOf<String, Obj>()
    val closedTierDays = mutableListOf<Obj>()
    /** Signs project context tokens; new per load, so tokens from an earlier run are stale. */
    val secret: String = UUID.randomUUID().toString()

    fun account(code: String): Obj? = accounts.firstOrNull { it.text("code").equals(code.trim(), ignoreCase = true) }

    fun roles(account: Obj) = account.strings("roles").map { it.lowercase() }

    fun isManager(account: Obj) = roles(account).any { it == "manager" || it == "admin" }

    fun hasRole(code: String, role: String) = account(code)?.let { role in roles(it) } == true

    fun name(code: String): String = account(code)?.let { "${it.text("firstName")} ${it.text("lastName")}".trim() }.orEmpty().ifBlank { code }

    fun profile(account: Obj) = account.only("code", "firstName", "lastName", "email")

    fun job(id: String): Obj? = jobs.firstOrNull { it.text("jobId") == id } ?: jobs.firstOrNull { it.text("scheduleId") == id }

    fun subtask(id: String): Obj? = subtasks.firstOrNull { it.text("id") == id }

    /** The leader holding [assistant] on [workDate], ignoring attachments left from earlier days. */
    fun holder(assistant: String, workDate: String = today().toString()): Obj? =
        attachments[assistant.uppercase()]?.takeIf { it.text("workDate").ifBlank { workDate } == workDate }

    /** Jobs a worker sees: his own, and his leader's while he is attached to one. Managers see all. */
    fun visibleJobs(account: Obj): List<Obj> {
        if (isManager(account)) return jobs
        val codes = listOfNotNull(account.text("code").uppercase(), holder(account.text("code"))?.text("teamLeaderId"))
        return jobs.filter { job -> job.strings("assignedEmployeeCodes").any { it.uppercase() in codes } }
    }

    /**
     * Day records as last known: synced records win over the latest snapshot carried by the
     * workday events of the same record (a day still open is known only from its events).
     */
    fun dayRecords(): List<Obj> {
        val byId = linkedMapOf<String, Obj>()
        events.filter { it.text("captureMode") != "tier" }.sortedBy { it.num("sequence") ?: 0.0 }.forEach { event ->
            event.o("payload")?.o("recordSnapshot")?.let { byId[it.text("id").ifBlank { event.text("workdayId") }] = it }
        }
        byId.putAll(records)
        return byId.values.toList()
    }

    /** Finished job segments of all day records, each with the record's employee and date. */
    fun jobSegments(): List<Obj> = dayRecords().flatMap { record ->
        record.objs("jobs").map { LinkedHashMap(it).apply { put("employeeId", record.text("employeeId")); put("recordId", record.text("id")) } }
    }

    /** A planned job's status moved on by the work and reviews stored since. */
    fun jobStatus(job: Obj): String {
        val id = job.text("jobId")
        reviews[id]?.let { return if (it.text("status") == "approved") "approved" else "rework" }
        val last = jobSegments().lastOrNull { it.text("jobId") == id } ?: return job.text("status").ifBlank { "planned" }
        return if (last.text("status") == "complete") "complete" else "return_required"
    }

    /** WorkerProjectContext for a job or subtask link, or null when it is not part of a project. */
    fun projectContext(jobId: String, link: Obj?): Obj? {
        val project = projects.firstOrNull { it.text("projectId") == link?.text("projectId") } ?: return null
        val milestone = project.objs("milestones").firstOrNull { it.text("milestoneId") == link?.text("milestoneId") }
        val waiting = milestone?.strings("dependencyIds").orEmpty().mapNotNull { dep ->
            project.objs("milestones").firstOrNull { it.text("milestoneId") == dep }?.takeIf { !milestoneDone(it) }?.text("title")
        }
        val hold = milestone?.text("holdUntil")?.let(::dateOrNull)?.takeIf { it.isAfter(today()) }
        val readiness = when {
            project.text("projectStatus") != "active" -> "project_inactive"
            milestone == null -> "no_milestone"
            milestone.text("status") == "blocked" || waiting.isNotEmpty() || hold != null -> "blocked"
            milestoneDone(milestone) -> "complete"
            else -> "ready"
        }
        val blockedReason = milestone?.textOrNull("blockedReason").takeIf { readiness == "blocked" }
            ?: waiting.takeIf { it.isNotEmpty() }?.let { "Waiting for ${it.joinToString()}" }
            ?: hold?.let { "On hold until $it" }
        return obj(
            "jobId" to jobId, "projectId" to project.text("projectId"), "projectName" to project.text("projectName"),
            "projectNumber" to project.text("projectNumber"), "projectStatus" to project.text("projectStatus"),
            "milestoneId" to milestone?.text("milestoneId"), "milestoneTitle" to milestone?.text("title"),
            "milestoneStatus" to milestone?.let { if (milestoneDone(it)) "complete" else it.text("status") },
            "readiness" to readiness, "canStart" to (readiness == "ready"), "canReportProgress" to (readiness == "ready"),
            "blockedReason" to blockedReason, "holdUntil" to hold?.toString(), "dependencyTitles" to waiting,
            "targetQuantity" to milestone?.num("targetQuantity"), "actualQuantity" to milestone?.num("actualQuantity"),
            "unit" to milestone?.text("unit").orEmpty(),
            "contextVersion" to milestone?.let { (it.num("version") ?: 1.0).toLong().toString() }.orEmpty(),
            "contextToken" to milestone?.let { contextToken(project, it) }.orEmpty(),
        )
    }

    fun contextToken(project: Obj, milestone: Obj): String =
        sha256("$secret|${project.text("projectId")}|${milestone.text("milestoneId")}|${milestone.num("version") ?: 1.0}".toByteArray()).take(32)

    fun milestoneDone(milestone: Obj): Boolean {
        val target = milestone.num("targetQuantity")
        return milestone.text("status") == "complete" || target != null && (milestone.num("actualQuantity") ?: 0.0) >= target
    }

    fun jobContext(job: Obj): Obj? = projectContext(job.text("jobId"), job.o("project"))

    fun subtaskContext(subtask: Obj): Obj? =
        projectContext(subtask.text("jobId"), subtask.o("project") ?: job(subtask.text("jobId"))?.o("project"))

    companion object {
        /** Loads the seed; "@today", "@today+N" and "@today-N" inside strings become dates relative to today. */
        fun load(file: File): State {
            require(file.isFile) { "Stand-in seed not found at ${file.absolutePath} (run from the project directory)." }
            val text = Regex("""@today([+-]\d+)?""").replace(file.readText()) { match ->
                today().plusDays(match.groupValues[1].ifBlank { "0" }.toLong()).toString()
            }
            return State(parseJson(text).asObj() ?: error("The seed file must hold a JSON object."))
        }
    }
}

/** "1h 05m" between two instants (now when [to] is null). */
fun elapsed(from: String, to: String? = null): String {
    val start = instantOrNull(from) ?: return ""
    val minutes = Duration.between(start, to?.let(::instantOrNull) ?: Instant.now()).toMinutes().coerceAtLeast(0)
    return "%dh %02dm".format(minutes / 60, minutes % 60)
}
