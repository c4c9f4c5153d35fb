package com.velroto.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start program (README: "Start"). Robolectric is the app's host and has no entry point but a
 * test, so this class is the program: it launches MainActivity, signs in when -Demail and
 * -Dpassword are given, taps the texts of -Dtaps (separated by ';') in turn, prints the texts on
 * screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val app = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(app)

    @Test
    fun start() {
        val email = System.getProperty("email").orEmpty()
        if (email.isNotBlank()) {
            app.onNodeWithText("Login email").performTextInput(email)
            app.onNodeWithText("Password").performTextInput(System.getProperty("password").orEmpty())
            app.onNodeWithText("Sign In").performClick()
            // Waits for the answer, then for what the next screen loads.
            app.waitUntil(15_000) { app.onAllNodesWithText("Signing In...").fetchSemanticsNodes().isEmpty() }
            Thread.sleep(2000)
        }
        System.getProperty("taps").orEmpty().split(';').filter(String::isNotBlank).forEach { text ->
            app.waitForText(text)
            app.onNode(hasText(text) and hasClickAction()).performClick()
            Thread.sleep(1500)
        }
        app.waitForIdle()
        println("---- screen ----")
        texts(app.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
        val view = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screenshot: target/start.png ----")
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[${it.text}]") }.orEmpty() +
            node.children.flatMap(::texts)
}
