/*
 * Walks the create flow through the UI: connect the wallet, see an unknown post's error, fetch a
 * known post, create its token, then open that token from Home. Later steps rely on BackendStub
 * keeping the created token for the feed and its trades, so everything runs in one test.
 */
package com.zenrania.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

/** Create a token from a post, then find it in the Home feed; from MainActivity against the stand-ins. */
class HomeCreateTest : AppTest() {
    @Test
    fun aTokenCreatedFromAPostJoinsTheHomeFeed() {
        rule.connectWallet()
        rule.onNodeWithText("Create").performClick()
        // Disabled while the URL field is still empty.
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
        // BackendStub names a created token from the first three words of the post, and that is
        // the text checked here.
        rule.onNodeWithText("Pixel Party drops").assertExists()
        // BUY only shows if the create recorded an opening buy, which BackendStub does when the
        // buy amount is above zero.
        rule.waitForText("BUY")
    }
}
