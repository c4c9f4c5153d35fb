/*
 * Checks sign-in, wrong passwords, sign-out and where the gate sends each account, using StandIn's
 * seeded accounts. The session is read back from the app's "velroto" shared preferences.
 */
package com.velroto.android

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(app)

    /**
     * A missing key reads as "", so the sign-out check passes whether the token was removed or
     * blanked.
     */
    private fun pref(key: String) = app.activity.getSharedPreferences("velroto", Context.MODE_PRIVATE).getString(key, "")

    @Test
    fun startOpensTheSignInScreen() {
        app.onNodeWithText("Login email").assertExists()
        app.onNodeWithText("Password").assertExists()
        app.onNodeWithText("Sign In").assertExists()
    }

    @Test
    fun signInKeepsTheSessionAndTheGateSendsAWorkerToTheTierDay() {
        app.signIn("thabo@harbourline.example", "tl01-pass")
        // TL01 is not made pro here, so the gate sends it to the tier day's "Start Day".
        app.waitForText("Start Day")
        assertEquals("TL01", pref("velroto_employee_id"))
        assertEquals("team_leader", pref("velroto_allowed_roles"))
        assertEquals("Harbour Line Services", pref("velroto_business_name"))
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStays() {
        app.signIn("thabo@harbourline.example", "wrong")
        // The server's message is shown while the sign-in form stays on screen.
        app.onNodeWithText("Incorrect email or password.").assertExists()
        app.onNodeWithText("Login email").assertExists()
    }

    @Test
    fun signOutClearsTheSession() {
        app.signIn("thabo@harbourline.example", "tl01-pass")
        app.waitForText("Log out")
        app.onNodeWithText("Log out").performClick()
        app.waitForText("Login email")
        assertEquals("", pref("velroto_id_token"))
    }

    @Test
    fun theGateOpensTheFullAppForAManagerWhoSwitchesWorkspaces() {
        // The workspace preference follows each switch: "employee" after the first switch, then
        // "admin" after switching back.
        app.signIn("manager@harbourline.example", "manager-pass")
        app.waitForText("More")
        app.onNodeWithText("More").performClick()
        app.onNodeWithText("Employee Workspace").performClick()
        app.waitForText("Management Workspace")
        assertEquals("employee", pref("velroto_workspace"))
        app.onNodeWithText("Management Workspace").performClick()
        app.waitForText("Employees active")
        assertEquals("admin", pref("velroto_workspace"))
        // The dashboard's load runs on past the test otherwise, into the next one.
        app.onNodeWithText("Jobs").performClick()
        // The job list text is waited for so the dashboard load finishes inside this test.
        app.waitForText("Pump replacement")
    }
}
