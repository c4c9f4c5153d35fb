/*
 * Decides from server-reported capabilities whether a worker gets the full app or a tier workday
 * screen, which records start and end of day, timed activities and document or photo uploads.
 * SubscriptionWorkerGate fetches the worker's capabilities JSON and either hands off to the full
 * app or shows SubscriptionWorkdayScreen. Every network action on that screen goes through
 * runBusy, which allows one block at a time behind a busy flag and turns thrown exceptions into
 * the on-screen message. Each recorded event is posted and then followed by refreshWorker.
 * refreshWorker pushes the fresh JSON into the screen's state and back up to the gate, so the gate
 * re-decides which UI to show.
 */
package com.velroto.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velroto.android.data.LocationProvider
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Chooses between the full app, a loading or error surface, and the tier workday screen. The token
 * from preferences keys the API client, the worker state and the loading state, so a changed token
 * starts from a clean fetch; retry and error are not keyed and survive it.
 */
@Composable
fun SubscriptionWorkerGate(onLogout: () -> Unit, fullApp: @Composable () -> Unit) {
    val context = LocalContext.current
    val prefs = context.getSharedPreferences("velroto", Context.MODE_PRIVATE)
    val token = prefs.getString("velroto_id_token", "") ?: ""
    val api = remember(token) { SubscriptionApi(token) }
    val worker = remember(token) { mutableStateOf<JSONObject?>(null) }
    val loading = remember(token) { mutableStateOf(true) }
    val retry = remember { mutableIntStateOf(0) }
    val error = remember { mutableStateOf("") }

    // Runs on first composition and again when the token changes or Retry bumps the counter; a
    // failed fetch keeps the previous worker value and only sets the error text.
    LaunchedEffect(token, retry.intValue) {
        loading.value = true
        try {
            // A response that is not a JSON object makes the cast throw, which lands in the catch
            // like a network failure.
            worker.value = api.request("/workday/worker/capabilities") as JSONObject
            error.value = ""
        } catch (exception: Exception) {
            error.value = exception.message ?: "The workday could not be loaded."
        } finally {
            loading.value = false
        }
    }

    val allowedRoles = prefs.getString("velroto_allowed_roles", "") ?: ""
    // An empty or missing preference splits to a single empty string, which is neither manager nor
    // admin, so adminOnly is false; "manager,admin" gives true while "manager,worker" gives false.
    val adminOnly = allowedRoles.split(',').let { roles -> roles.isNotEmpty() && roles.all { it == "manager" || it == "admin" } }
    val capabilities = worker.value
    // Manager/admin-only accounts and pro workers without an open workday use the full app.
    if (adminOnly || capabilities?.optString("tierCode") == "pro" && capabilities.isNull("openWorkday")) {
        fullApp()
        return
    }

    val currentWorker = capabilities
    // Null here means the fetch is still running or has failed; the spinner shows while loading,
    // and Retry and Log out appear once loading ends with an error message.
    if (currentWorker == null) {
        AppSurface("Workday", prefs.getString("velroto_business_name", "DD Work Record") ?: "") {
            if (loading.value) CircularProgressIndicator()
            if (error.value.isNotBlank()) {
                Text(error.value)
                Button(onClick = { retry.intValue += 1 }) { Text("Retry") }
                TextButton(onClick = onLogout) { Text("Log out") }
            }
        }
    } else SubscriptionWorkdayScreen(currentWorker, api, onLogout) { worker.value = it }
}

/**
 * Renders the day controls for a tier worker, deriving the open day, the running activity and the
 * offered document kinds from the capabilities JSON on each recomposition. Each successful record
 * replaces worker and calls update, so the gate holds the same JSON.
 */
@Composable
private fun SubscriptionWorkdayScreen(
    initial: JSONObject,
    api: SubscriptionApi,
    onLogout: () -> Unit,
    update: (JSONObject) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val location = remember { LocationProvider(context) }
    // Keyed on initial, so when the gate passes a new object after update, the local copy is
    // rebuilt from it.
    val worker = remember(initial) { mutableStateOf(initial) }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    val selected = remember { mutableStateOf<String?>(null) }
    val documentKind = remember { mutableStateOf("job_card") }
    val day = worker.value.optJSONObject("openWorkday")
    val state = day?.optJSONObject("state")
    val events = state?.optJSONArray("activities") ?: JSONArray()
    // The running activity is the first entry whose endedAt is null or absent; with no open day
    // the list is empty and active is null.
    val active = (0 until events.length()).map { events.getJSONObject(it) }.firstOrNull { it.isNull("endedAt") }
    val capabilities = worker.value.optJSONArray("capabilities") ?: JSONArray()
    // Linear scan of the capabilities array by exact string match.
    fun canUse(capability: String) = (0 until capabilities.length()).any { capabilities.optString(it) == capability }
    val activities = linkedMapOf("workshop" to "Workshop", "travel" to "Travel", "job" to "Job", "supplier" to "Supplier", "fuel" to "Fuel", "private" to "Private")
    // Three kinds are always offered; the two receipt kinds need activity_receipts, and job_photo
    // also needs a running activity of kind job.
    val documents = linkedMapOf("job_card" to "Job card", "receipt" to "Receipt", "invoice" to "Invoice").apply {
        if (canUse("activity_receipts")) { put("supplier_receipt", "Supplier receipt"); put("fuel_receipt", "Fuel receipt") }
        if (canUse("job_photos") && active?.optString("kind") == "job") put("job_photo", "Job photo")
    }
    suspend fun refresh() = refreshWorker(api, update, worker)
    // These local helpers bind the screen's state to the shared functions below, so call sites
    // pass only what varies.
    fun operation(block: suspend () -> Unit) = runBusy(scope, busy, message, block)
    suspend fun record(type: String, payload: JSONObject) = recordActivity(state, day, api, worker, update, type, payload)
    fun boundary() = workdayBoundary(location, day, state, api, worker, update, selected, message, scope, busy)
    // Builds a multipart/form-data body by hand on the IO dispatcher, then uploads it; each
    // error() throws IllegalStateException, which runBusy shows as the message.
    fun saveMedia(kind: String, pages: List<Uri>) = operation {
        val currentDay = day ?: error("Start your day first.")
        val created = java.time.Instant.now().toString()
        val body = withContext(Dispatchers.IO) {
            // One random value per save, sent as idempotencyKey and, for job photos, also as
            // deviceId.
            val device = java.util.UUID.randomUUID().toString()
            val boundary = UUID.randomUUID().toString()
            val output = ByteArrayOutputStream()
            fun text(name: String, value: String) {
                output.write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n".toByteArray())
            }
            fun file(name: String, filename: String, mime: String, bytes: ByteArray) {
                output.write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"$filename\"\r\nContent-Type: $mime\r\n\r\n".toByteArray())
                output.write(bytes)
                output.write("\r\n".toByteArray())
            }
            text("captureMode", "tier"); text("captureKind", kind); text("workdayId", currentDay.getString("id"))
            // A job photo needs a non-blank jobId on the running activity; otherwise the save
            // fails before any page is read.
            if (kind == "job_photo") text("jobId", active?.optString("jobId")?.takeIf(String::isNotBlank) ?: error("Open a Job before saving a job photo."))
            text("idempotencyKey", device); text("clientCreatedAt", created); text("locationSource", "device")
            pages.forEachIndexed { index, uri ->
                val page = context.contentResolver.openInputStream(uri)?.use { pageInput ->
                    BitmapFactory.decodeStream(pageInput)?.let { bitmap ->
                        ByteArrayOutputStream().also { encoded ->
                            bitmap.compress(if (kind == "job_photo") Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG, if (kind == "job_photo") 82 else 100, encoded)
                            // The bitmap is released right after encoding, because only the
                            // encoded bytes are used afterwards.
                            bitmap.recycle()
                        }.toByteArray()
                    }
                } ?: error("One selected file could not be opened.")
                // Job photos get hash, device and filename fields before their image part, so the
                // second photo goes up as workday-photo-2.jpg; other kinds send each page as a
                // pages part named workday-page-N.png.
                if (kind == "job_photo") {
                    // Hex SHA-256 of the exact bytes uploaded; "%02x" pads each byte to two
                    // lowercase digits, so a byte of 10 becomes "0a" and the digest is 64
                    // characters.
                    val hash = MessageDigest.getInstance("SHA-256").digest(page).joinToString("") { "%02x".format(it) }
                    text("sha256", hash); text("deviceId", device); text("originalFilename", "workday-photo-${index + 1}.jpg")
                    file("image", "workday-photo-${index + 1}.jpg", "image/jpeg", page)
                } else file("pages", "workday-page-${index + 1}.png", "image/png", page)
            }
            text("eventId", java.util.UUID.randomUUID().toString())
            // The closing delimiter adds two trailing dashes; the boundary string is returned with
            // the bytes so the Content-Type header can name it.
            output.write("--$boundary--\r\n".toByteArray()); boundary to output.toByteArray()
        }
        // The body goes through the same request helper as the JSON events, with the boundary
        // carried in the content type.
        api.request("/media/upload", body.second, "multipart/form-data; boundary=${body.first}")
        message.value = if (kind == "job_photo") "Job photo saved." else "PDF saved to the Console."
    }
    // The callback ignores the grant map and asks the provider again, so a coarse-only grant still
    // proceeds if hasPermission accepts it.
    val locationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        if (location.hasPermission()) {
            boundary()
        } else {
            message.value = "Enable location access to start or end your day."
        }
    }
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) saveMedia("job_photo", listOf(uri)) }
    val scannerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // Page URIs come from the scanner result; a missing result or zero pages uploads
            // nothing.
            val pages = GmsDocumentScanningResult.fromActivityResultIntent(result.data)?.pages.orEmpty().map { it.imageUri }
            if (pages.isNotEmpty()) saveMedia(documentKind.value, pages)
        }
    }
    // Job photos come from the system content picker for any image type; every other kind goes
    // through the document scanner.
    fun documentForCurrentMode(kind: String) = if (kind == "job_photo") {
        photoPicker.launch("image/*")
    } else scanDocument(context, scannerLauncher, message)

    // Title is Start Day with no open day, otherwise the label of the selected activity, otherwise
    // Command Deck.
    AppSurface(if (day == null) "Start Day" else selected.value?.let(activities::get) ?: "Command Deck", worker.value.optString("businessName", "DD Work Record")) {
        // Falls back to employeeCode when displayName is absent.
        SectionCard(worker.value.optString("displayName", worker.value.optString("employeeCode"))) {
            Text(when {
                day == null -> "Starting captures validated boundary GPS. Location continuity does not require background tracking."
                // An active job with jobId J-7 reads "job · J-7"; a blank jobId leaves just the
                // kind.
                active != null -> "${active.optString("kind")}${active.optString("jobId").takeIf(String::isNotBlank)?.let { " · $it" } ?: ""}"
                else -> "Ready to begin."
            })
            // The same button starts or ends the day; without location permission it first
            // requests fine and coarse access, and the permission callback continues.
            Button(
                onClick = {
                    if (location.hasPermission()) {
                        boundary()
                    } else {
                        locationPermission.launch(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION))
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value
            ) { Text(if (day == null) "Start Day" else "End Day") }
        }
        if (day != null && canUse("timed_activity")) {
            // While an activity runs, only its own kind is listed, so it must be ended before
            // another is picked; choosing Job resets documentKind to job_card.
            if (selected.value == null) activities.filterKeys { active == null || it == active.optString("kind") }.forEach { (kind, label) ->
                Button(onClick = { selected.value = kind; if (kind == "job") documentKind.value = "job_card" }, modifier = Modifier.fillMaxWidth().height(64.dp), enabled = !busy.value) { Text(label) }
            } else {
                val kind = selected.value!!
                Button(onClick = {
                    operation {
                        // With nothing running, the selected kind starts under a new activityId,
                        // and a different kind switches. The same kind ends the running activity,
                        // with jobs sent as job_ended and others as activity_ended, using the
                        // running activityId.
                        when {
                            active == null -> record("activity_started", JSONObject().put("activityId", java.util.UUID.randomUUID().toString()).put("kind", kind))
                            active.optString("kind") != kind -> record("activity_switched", JSONObject().put("activityId", java.util.UUID.randomUUID().toString()).put("kind", kind))
                            active.optString("kind") == "job" -> record("job_ended", JSONObject().put("activityId", active.getString("activityId")))
                            else -> record("activity_ended", JSONObject().put("activityId", active.getString("activityId")))
                        }
                        // Cleared only after record returns; on failure runBusy catches the
                        // exception first, so the selection stays and the button can be pressed
                        // again.
                        selected.value = null
                    }
                }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value && (active == null || active.optString("kind") == kind)) {
                    Text(if (active == null) "Start ${activities[kind] ?: kind}" else "End ${activities[kind] ?: kind}")
                }
                TextButton(onClick = { selected.value = null }, enabled = !busy.value) { Text("Back") }
            }
        }
        // Each button stores its kind before launching, because the scanner callback reads
        // documentKind when results arrive rather than the kind clicked.
        if (day != null && canUse("document_capture")) SectionCard("Document Capture") {
            documents.forEach { (kind, label) ->
                Button(onClick = { documentKind.value = kind; documentForCurrentMode(kind) }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value) { Text(label) }
            }
        }
        if (busy.value) CircularProgressIndicator()
        if (message.value.isNotBlank()) Text(message.value)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Refresh also goes through runBusy, so it is ignored while another operation runs.
            TextButton(onClick = { operation { refresh(); message.value = "Workday refreshed." } }, enabled = !busy.value) { Text("Refresh") }
            TextButton(onClick = onLogout, enabled = !busy.value) { Text("Log out") }
        }
    }
}

// The tier screen's pieces share these: the screen and its alternate parts below.
internal suspend fun refreshWorker(api: SubscriptionApi, update: (JSONObject) -> Unit, worker: MutableState<JSONObject>) {
    // The cast throws for a non-object response. The new JSON replaces both the screen's state
    // and, via update, the gate's, which moves a pro worker to the full app once openWorkday comes
    // back null.
    val restored = api.request("/workday/worker/capabilities") as JSONObject
    worker.value = restored
    update(restored)
}

internal suspend fun recordActivity(
    state: JSONObject?, day: JSONObject?, api: SubscriptionApi, worker: MutableState<JSONObject>,
    update: (JSONObject) -> Unit, type: String, payload: JSONObject,
) {
    // Timestamps stay increasing when the device clock lags: with lastAt 12:00:00.000Z and now
    // 11:59:59.500Z, deviceCreatedAt becomes 12:00:00.010Z. With no lastAt, the EPOCH floor lets
    // the current time win.
    val lastAt = state?.optString("lastAt")?.takeIf(String::isNotBlank)?.let { java.time.Instant.parse(it).plusMillis(10) } ?: java.time.Instant.EPOCH
    val event = JSONObject()
        .put("captureMode", "tier")
        .put("employeeId", worker.value.getString("employeeCode"))
        .put("workdayId", day?.optString("id") ?: UUID.randomUUID().toString())
        .put("eventId", UUID.randomUUID().toString())
        .put("sequence", (state?.optInt("sequence") ?: 0) + 1)
        .put("eventType", type)
        .put("deviceCreatedAt", maxOf(java.time.Instant.now(), lastAt).toString())
        .put("payload", payload)
    // Posted as UTF-8 JSON bytes; the worker is fetched again only if the post returns without
    // throwing.
    api.request("/workday/events", event.toString().toByteArray(Charsets.UTF_8))
    refreshWorker(api, update, worker)
}

/**
 * Posts start_day when no day is open and day_completed otherwise, carrying the device's current
 * coordinates. It runs under runBusy, so a failed post becomes the message, and the selection and
 * result text are set only on success.
 */
internal fun workdayBoundary(
    location: LocationProvider, day: JSONObject?, state: JSONObject?, api: SubscriptionApi, worker: MutableState<JSONObject>,
    update: (JSONObject) -> Unit, selected: MutableState<String?>, message: MutableState<String>, scope: CoroutineScope,
    busy: MutableState<Boolean>,
) = runBusy(scope, busy, message) {
    // A null position is treated as failure, so no boundary event is sent without coordinates.
    val coordinates = location.currentLatLng() ?: error("Enable location access and try again.")
    recordActivity(state, day, api, worker, update, if (day == null) "start_day" else "day_completed", JSONObject().put("location", JSONObject().put("latitude", coordinates.lat).put("longitude", coordinates.lng)))
    selected.value = null
    message.value = if (day == null) "Day started." else "Day ended. Hours saved."
}

/**
 * A call while busy returns without running anything. Busy is set and the message cleared before
 * launching, and the finally block resets busy after success or failure; an exception with no
 * message shows the generic retry text.
 */
internal fun runBusy(scope: CoroutineScope, busy: MutableState<Boolean>, message: MutableState<String>, block: suspend () -> Unit) {
    if (busy.value) return; busy.value = true; message.value = ""
    scope.launch { try { block() } catch (exception: Exception) {
        message.value = exception.message ?: "The request could not be saved. Refresh and retry."
    } finally { busy.value = false } }
}

/**
 * Opens the ML Kit scanner in full mode for up to 8 pages, with gallery import allowed and JPEG
 * results; pages return through launcher into the screen's scanner callback.
 */
internal fun scanDocument(context: Context, launcher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>, message: MutableState<String>) {
    // A context that is not a ComponentActivity returns silently and sets no message.
    val activity = context as? ComponentActivity ?: return
    GmsDocumentScanning.getClient(GmsDocumentScannerOptions.Builder()
        .setGalleryImportAllowed(true).setPageLimit(8)
        .setScannerMode(GmsDocumentScannerOptions.SCANNER_MODE_FULL)
        .setResultFormats(GmsDocumentScannerOptions.RESULT_FORMAT_JPEG)
        .build())
        .getStartScanIntent(activity)
        .addOnSuccessListener { launcher.launch(IntentSenderRequest.Builder(it).build()) }
        .addOnFailureListener { message.value = "The document scanner could not be opened." }
}
