package com.velroto.android

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.SystemClock
import androidx.activity.ComponentActivity
import java.io.File
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.rules.ExternalResource
import standin.StandIn

/**
 * The host's part of every app test and of the start, before MainActivity is launched: the
 * stand-in server, freshly seeded, and what a device and the manifest merger would give the app
 * (WorkManager).
 */
class HostRule : ExternalResource() {
    override fun before() {
        StandIn.start()
        StandIn.reset()
        val context = ApplicationProvider.getApplicationContext<Context>()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
        )
    }
}

/** Signs in through the sign-in screen, as a user would, and waits for the answer. */
fun ComposeTestRule.signIn(email: String, password: String) {
    onNodeWithText("Login email").performTextInput(email)
    onNodeWithText("Password").performTextInput(password)
    onNodeWithText("Sign In").performClick()
    waitUntil(15_000) { onAllNodesWithText("Signing In...").fetchSemanticsNodes().isEmpty() }
}

/** Waits until a node shows [text] (a part of its text is enough). */
fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 15_000) {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
}

/** What the device would give: location granted and a fresh fix at [lat], [lng]. */
fun giveLocation(lat: Double = -33.9249, lng: Double = 18.4241) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val manager = app.getSystemService(LocationManager::class.java)
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        accuracy = 5f
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    })
}

/** An image file the user might pick or photograph. */
fun pictureFile(name: String, color: Int = Color.BLUE): Uri {
    val file = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, name)
    val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

/**
 * Answers the picker, camera or scanner the app launched last with [uris], as the user's choice.
 * A scan (an IntentSender) is answered like a picker: the stand-in scanner returns picked pages.
 */
fun answerLastRequest(activity: ComponentActivity, vararg uris: Uri) {
    val shadow = shadowOf(activity)
    val started = shadow.nextStartedActivityForResult
    val requestCode = started?.requestCode ?: shadow.lastIntentSenderRequest.requestCode
    val data = Intent().setData(uris.first())
    if (uris.size > 1) {
        data.clipData = android.content.ClipData.newRawUri("pages", uris.first()).apply { uris.drop(1).forEach { addItem(android.content.ClipData.Item(it)) } }
    }
    activity.activityResultRegistry.dispatchResult(requestCode, Activity.RESULT_OK, data)
}
