/*
 * Exercises a token's detail screen against the sample data: its figures, the chart link, the
 * quote, a buy, a sell and back navigation. A second test opens a token that BackendStub does not
 * know, so loading the detail and buying both fail.
 */
package com.zenrania.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A token's detail, opened from the lists, run from MainActivity against the stand-ins. */
class TokenDetailTest : AppTest() {
    @Test
    fun opensFromLaunchesQuotesBuysSellsAndGoesBack() {
        rule.waitForText("Moon Cat")
        rule.onNodeWithText("Moon Cat").performClick()
        rule.waitForText("SELL")
        rule.onNodeWithText("BUY").assertExists()
        // Market cap is the latest trade price times supply: 0.0022 × 1e9 = 2.2 million.
        rule.onNodeWithText("$2.20M").assertExists()
        rule.onNodeWithText("4.2K").assertExists()
        rule.onNodeWithText("View on DexScreener").performClick()
        // Robolectric records the started activity instead of opening it, and its data is the
        // link.
        assertEquals("https://dexscreener.com/solana/7xKXtg2CW87d97TXJSDpbD5jBkheTqA83TZRuJosgAsU",
            shadowOf(rule.activity).nextStartedActivity.data.toString())

        rule.onNodeWithText("Connect").performClick()
        // The sample wallet's 12.5 SOL, shown to four decimals.
        rule.waitForText("12.5000")
        rule.onNodeWithText("Buy MCAT").assertIsNotEnabled()
        rule.typeInto("Amount (SOL)", "0")
        rule.onNodeWithText("Buy MCAT").assertIsNotEnabled()
        rule.typeInto("Amount (SOL)", "0.5")
        // The same quote as in BackendFlowTest: 0.5 SOL gives about 34,030.14 MCAT.
        rule.waitForText("34030.1", substring = true)
        rule.onNodeWithText("Buy MCAT").performClick()
        rule.waitForText("Buy submitted")
        rule.onNodeWithText("Signature: ", substring = true).assertExists()

        rule.onNodeWithText("Sell").performClick()
        // 1000 MCAT is below the 150,000 held, so BackendStub accepts the sell.
        rule.typeInto("Amount (MCAT)", "1000")
        rule.onNodeWithText("Sell MCAT").performClick()
        rule.waitForText("Sell submitted")

        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForText("Zen Garden")
    }

    @Test
    fun aFailedPrepareEndsInAnErrorMessage() {
        // Saved straight into the watchlist so the Watch tab can open a mint that BackendStub
        // answers with 404.
        WatchlistStore.add(rule.activity, LaunchToken("GhostMint", "Ghost", "GHST", null, 1.0, null, null, null, null, null,
            null, null, null, null, null, null, null, "solana"))
        rule.onNodeWithText("Watch").performClick()
        rule.waitForText("Ghost")
        rule.onNodeWithText("Ghost").performClick()
        rule.waitForText("Unknown token: GhostMint", substring = true)
        rule.onNodeWithText("Connect").performClick()
        rule.typeInto("Amount (SOL)", "1")
        rule.onNodeWithText("Buy GHST").performClick()
        rule.waitForText("Buy failed")
        // One copy comes from loading the detail and one from the failed buy.
        assertEquals(2, rule.onAllNodes(androidx.compose.ui.test.hasText("Unknown token: GhostMint", substring = true))
            .fetchSemanticsNodes().size)
    }
}
