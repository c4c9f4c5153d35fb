/*
 * Turns the app's cumulative uid traffic counters into deltas and adds each one to a JSON day
 * record keyed by date and employee in a private preferences file. It also posts the signed-in
 * employee's records to the worker API. sample() and flush() share that file, and the object's
 * monitor keeps flush's delete step from overlapping sample's read-modify-write.
 */
package com.velroto.android.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.TrafficStats
import android.os.Process
import com.velroto.android.BuildConfig
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

const val MAX_SAFE_NETWORK_COUNTER = 9_007_199_254_740_991L

/**
 * Returns null when either reading is negative (-1 marks unset or unsupported) or when the counter
 * went backwards; otherwise it returns the clamped difference. Example: 5000 after 3000 gives
 * 2000, and 5000 after -1 gives null.
 */
internal fun positiveCounterDelta(current: Long, previous: Long): Long? {
    if (
        current == -1L ||
        previous == -1L ||
        current < 0 ||
        previous < 0 ||
        current < previous
    ) {
        return null
    }
    return (current - previous).coerceAtMost(MAX_SAFE_NETWORK_COUNTER)
}

/**
 * Counts this app's traffic per day, employee and category from the TrafficStats uid counters
 * and uploads the daily totals. sample() can run on the main thread, so it only reads two counters
 * and queues a preferences write.
 */
object MobileNetworkUsageReporter {
    private const val PREFS = "velroto_network_usage"
    private const val DEVICE_ID = "device_id"
    /**
     * Used for both encoding and decoding; stored records with extra keys still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private var lastTx = -1L
    private var lastRx = -1L

    @Synchronized
    fun sample(context: Context, category: MobileNetworkUsageCategory) {
        val tx = TrafficStats.getUidTxBytes(Process.myUid())
        val rx = TrafficStats.getUidRxBytes(Process.myUid())
        // The first sample of a process only sets the baseline; -1 means unsupported.
        val up = positiveCounterDelta(tx, lastTx)
        val down = positiveCounterDelta(rx, lastRx)
        // The baseline moves even when the sample is then dropped, so bytes used while no employee
        // is stored are never credited later.
        lastTx = tx
        lastRx = rx
        val employee = context.getSharedPreferences("velroto", Context.MODE_PRIVATE)
            .getString("velroto_employee_id", "").orEmpty().trim()
        if ((up == null && down == null) || employee.isEmpty()) return
        // One unreadable side does not drop the sample; that side adds 0.
        val sent = up ?: 0L
        val received = down ?: 0L
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // The whole delta goes to whichever transport is active at this moment. Without a
        // ConnectivityManager or capabilities, the delta counts as non-cellular.
        val cellular = connectivity?.getNetworkCapabilities(connectivity.activeNetwork)
            ?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Uses the default time zone, so a day ends at local midnight.
        val date = LocalDate.now().toString()
        val key = "$date|$employee"
        // A missing or undecodable value starts a zero record, which then replaces it.
        val day = decode(prefs.getString(key, null)) ?: MobileNetworkUsageDailyRecord(date, employee)
        // Each delta is added once by transport and once by category. Example: sent 300 and
        // received 700 on cellular as SYNC adds 300 and 700 to the cellular fields, 1000 to
        // syncBytes and 1 to sampleCount.
        val total = sent + received
        val next = day.copy(
            cellularUploadBytes = day.cellularUploadBytes + if (cellular) sent else 0L,
            cellularDownloadBytes = day.cellularDownloadBytes + if (cellular) received else 0L,
            nonCellularUploadBytes = day.nonCellularUploadBytes + if (cellular) 0L else sent,
            nonCellularDownloadBytes = day.nonCellularDownloadBytes + if (cellular) 0L else received,
            mediaBytes = day.mediaBytes + if (category == MobileNetworkUsageCategory.MEDIA) total else 0L,
            syncBytes = day.syncBytes + if (category == MobileNetworkUsageCategory.SYNC) total else 0L,
            apiBytes = day.apiBytes + if (category == MobileNetworkUsageCategory.API) total else 0L,
            telemetryBytes = day.telemetryBytes + if (category == MobileNetworkUsageCategory.TELEMETRY) total else 0L,
            sampleCount = day.sampleCount + 1,
        )
        // apply() updates the in-memory map at once and writes to disk in the background.
        prefs.edit().putString(key, json.encodeToString(MobileNetworkUsageDailyRecord.serializer(), next)).apply()
    }

    /**
     * Uploads the signed-in employee's daily records; those still unchanged after a 2xx are
     * removed. Failures are kept for the next flush and never thrown.
     */
    suspend fun flush(context: Context) {
        withContext(Dispatchers.IO) {
            // Any exception is swallowed here, which leaves the stored records for a later call.
            runCatching {
                val session = context.getSharedPreferences("velroto", Context.MODE_PRIVATE)
                val token = session.getString("velroto_id_token", "").orEmpty().trim()
                val employee = session.getString("velroto_employee_id", "").orEmpty().trim()
                val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                // The device id entry fails to decode and drops out, and other employees' records
                // stay untouched. The raw JSON is kept so later changes can be spotted.
                val records = prefs.all.mapNotNull { (key, value) ->
                    decode(value as? String)?.takeIf { it.employeeCode == employee }?.let { Triple(key, value as String, it) }
                }
                // Without a token or matching records, nothing is sent and no device id is
                // created.
                if (token.isEmpty() || records.isEmpty()) return@runCatching
                val deviceId = prefs.getString(DEVICE_ID, null)
                    ?: UUID.randomUUID().toString().also { prefs.edit().putString(DEVICE_ID, it).apply() }
                val payload = MobileNetworkUsageUploadPayload(
                    deviceId = deviceId,
                    appVersion = BuildConfig.VERSION_NAME,
                    entries = records.map { (_, _, day) ->
                        MobileNetworkUsageUploadEntry(
                            day.usageDate, day.cellularUploadBytes, day.cellularDownloadBytes,
                            day.nonCellularUploadBytes, day.nonCellularDownloadBytes, day.mediaBytes,
                            day.syncBytes, day.apiBytes, day.telemetryBytes, day.sampleCount,
                        )
                    },
                )
                val conn = URL("${WorkerApiEndpoint.base}/workday/network-usage").openConnection() as HttpURLConnection
                try {
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    conn.connectTimeout = 20_000
                    conn.readTimeout = 20_000
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.setRequestProperty("Authorization", "Bearer $token")
                    conn.outputStream.use {
                        it.write(json.encodeToString(MobileNetworkUsageUploadPayload.serializer(), payload).toByteArray(Charsets.UTF_8))
                    }
                    // Any non-2xx status leaves every record in place.
                    if (conn.responseCode in 200..299) {
                        // A record a sample changed meanwhile stays, to be sent again.
                        synchronized(this@MobileNetworkUsageReporter) {
                            val edit = prefs.edit()
                            // sample() needs the same monitor, so it cannot write between this
                            // comparison and the removal. If a sample raised sampleCount after the
                            // snapshot, the whole day goes out again, including bytes already
                            // sent.
                            records.forEach { (key, raw, _) -> if (prefs.getString(key, null) == raw) edit.remove(key) }
                            edit.apply()
                        }
                    }
                } finally {
                    conn.disconnect()
                }
            }
        }
    }

    /**
     * Returns null for a null value or for JSON that fails to decode, such as one lacking
     * usageDate.
     */
    private fun decode(raw: String?): MobileNetworkUsageDailyRecord? = raw?.let {
        runCatching { json.decodeFromString(MobileNetworkUsageDailyRecord.serializer(), it) }.getOrNull()
    }
}
