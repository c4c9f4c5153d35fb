package com.velroto.android

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.work.testing.TestListenableWorkerBuilder
import com.velroto.android.data.WorkdayEventSyncWorker
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.RuleChain
import standin.Obj
import standin.StandIn
import standin.o

/** The team leader's day through MainActivity: TL01 (made pro) against the stand-in. */
abstract class LeaderDayTestBase {
    protected val app = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(app)

    /** Taps the clickable node showing [text], scrolled into view first. */
    protected fun tap(text: String) {
        val node = app.onNode(hasText(text) and hasClickAction())
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    protected fun type(label: String, text: String) {
        val node = app.onNodeWithText(label)
        runCatching { node.performScrollTo() }
        node.performTextInput(text)
    }

    protected fun pick(dropdown: String, option: String) {
        app.onNode(hasText("$dropdown:", substring = true) and hasClickAction()).performClick()
        tap(option)
    }

    protected fun signIn() {
        StandIn.state.account("TL01")!!["tierCode"] = "pro"
        app.signIn("thabo@harbourline.example", "tl01-pass")
        app.waitForText("Start mileage (km)")
    }

    /** From the start-day screen: V01 at 12000 km with [assistants] (their chip labels). */
    protected fun startDay(vararg assistants: String) {
        pick("Vehicle", "V01 · Toyota Hilux (CA 123-456)")
        type("Start mileage (km)", "12000")
        assistants.forEach(::tap)
        tap("Start Day")
    }

    /** The connection is there: the app's sync worker delivers what was queued. */
    protected fun deliverQueuedWork() {
        runBlocking { TestListenableWorkerBuilder<WorkdayEventSyncWorker>(app.activity).build().doWork() }
    }

    /** The workday events the stand-in stored, by type, with their record snapshots. */
    protected fun storedEvents(): List<Pair<String, Obj>> = synchronized(StandIn) {
        StandIn.state.events.map { it["eventType"].toString() to it.o("payload")!!.o("recordSnapshot")!! }
    }
}
