package com.velroto.android

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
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

    @Test
    fun startOpensTheSignInScreen() {
        app.onNodeWithText("Login email").assertExists()
        app.onNodeWithText("Password").assertExists()
        app.onNodeWithText("Sign In").assertExists()
    }
}
