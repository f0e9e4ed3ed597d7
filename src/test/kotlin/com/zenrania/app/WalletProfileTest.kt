/*
 * Checks the Profile tab with the wallet connected and then disconnected. It also covers a
 * recreated activity, an unreachable backend and a wallet that declines. TestBackend sets the
 * wallet's key to the sample wallet's, so the balances shown come from the sample data.
 */
package com.zenrania.app

import android.content.ClipboardManager
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Profile and the wallet, run from MainActivity against the wallet and backend stand-ins. */
class WalletProfileTest : AppTest() {
    /**
     * Robolectric records started activities rather than opening them, and this returns the next
     * one's data, the opened link.
     */
    private fun openedUrl() = shadowOf(rule.activity).nextStartedActivity.data.toString()

    @Test
    fun connectShowsTheAccountAndEveryProfileActionWorks() {
        rule.connectWallet()
        rule.onNodeWithText(shortAddress(TestBackend.SAMPLE_WALLET)).assertExists()
        // The sample wallet's 12.5 SOL, shown to four decimals.
        rule.waitForText("12.5000 SOL")
        rule.onNodeWithText("ZenraNia v1.0.1").assertExists()

        rule.onNodeWithContentDescription("Copy").performClick()
        val clip = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        // The clipboard gets the full address, not the shortened form shown on screen.
        assertEquals(TestBackend.SAMPLE_WALLET, clip.getItemAt(0).text.toString())

        rule.onNodeWithText("Methodology & Disclaimer").performClick()
        rule.onNodeWithText("This is not financial advice", substring = true).assertExists()
        // A second tap folds the disclaimer away again.
        rule.onNodeWithText("Methodology & Disclaimer").performClick()
        rule.onNodeWithText("This is not financial advice", substring = true).assertDoesNotExist()

        rule.onNodeWithText("@example_handle on X").performClick()
        assertEquals("https://x.com/example_handle", openedUrl())
        rule.onNodeWithText("ϰ").performClick()
        assertEquals("https://social.example/app_profile", openedUrl())

        rule.onNodeWithText("My Watchlist").performClick()
        rule.waitForText("Your watchlist is empty")

        rule.onNodeWithText("Profile").performClick()
        rule.onNodeWithText("Disconnect Wallet").performClick()
        rule.waitForText("Connect your wallet")
    }

    @Test
    fun aConnectedWalletStaysConnectedWhenTheActivityIsCreatedAgain() {
        rule.connectWallet()
        // recreate destroys and rebuilds the activity, so the connection is expected to outlive
        // the old instance.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Profile").performClick()
        rule.waitForText("Stand-in Wallet")
        rule.onNodeWithText(shortAddress(TestBackend.SAMPLE_WALLET)).assertExists()
    }

    @Test
    fun balanceIsUnavailableWithoutTheBackend() {
        // Stopped before connecting, so the balance request has nothing to reach.
        backend.stop()
        rule.connectWallet()
        rule.waitForText("Unavailable")
    }

    @Test
    fun aDeclinedConnectShowsTheWalletsMessage() {
        // TestBackend.start clears this property, so later tests begin without it.
        System.setProperty("zenrania.stubWallet.decline", "true")
        rule.onNodeWithText("Profile").performClick()
        rule.onNodeWithText("Connect Wallet").performClick()
        // These are the same first two taps as in connectWallet. With the decline set, the screen
        // is expected to end back on the connect prompt.
        rule.onNodeWithText("Connect Wallet").performClick()
        rule.waitForText("Connect your wallet")
        // One more tap is expected to surface the wallet's decline message.
        rule.onNodeWithText("Connect Wallet").performClick()
        rule.waitForText("The wallet declined the request")
    }
}
