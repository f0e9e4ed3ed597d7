package com.zenrania.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Create a token from a post, then find it in the Home feed; from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeCreateTest {
    private val backend = TestBackend.start()

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun stop() = backend.stop()

    @Test
    fun aTokenCreatedFromAPostJoinsTheHomeFeed() {
        rule.connectWallet()
        rule.onNodeWithText("Create").performClick()
        rule.onNodeWithText("Fetch Post").assertIsNotEnabled()
        rule.typeInto("Post URL", "https://x.com/nobody/status/9")
        rule.onNodeWithText("Fetch Post").performClick()
        rule.waitForText("Post not found", substring = true)

        rule.typeInto("Post URL", "https://x.com/pixelpainter/status/1861000000000000003")
        rule.onNodeWithText("Fetch Post").performClick()
        rule.waitForText("@pixelpainter")
        rule.onNodeWithText("Pixel Party drops at noon, who is in").assertExists()
        rule.onNodeWithText("Create Token").performClick()
        rule.waitForText("Token creation submitted: ", substring = true)

        rule.onNodeWithText("Home").performClick()
        rule.waitForText("Pixel Party drops at noon, who is in")
        rule.onNodeWithText("Pixel Party drops at noon, who is in").performClick()
        rule.waitForText("Recent trades")
        rule.onNodeWithText("Pixel Party drops").assertExists()
        rule.waitForText("BUY")
    }
}
