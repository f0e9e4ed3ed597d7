package com.zenrania.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.zenrania.stub.BackendStub
import java.io.File
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Starts a fresh backend stand-in on the sample data and points the app at it. */
object TestBackend {
    const val SAMPLE_WALLET = "2EgkiBKyu9muqfHg79sy93KnMV3qCCW69Vkie1WuT7R5"

    fun start(port: Int = 0): BackendStub {
        val stub = BackendStub(File("stubs/sample-data.json"))
        System.setProperty("zenrania.apiBaseUrl", stub.start(port))
        // The wallet stand-in's key is the sample wallet's, so its balances come from the data.
        System.setProperty("zenrania.stubWallet.seed", "f342227f6fc916a09a12b08bd85857d79237ef5028eaf2d06b0d02fecc7f70ef")
        System.clearProperty("zenrania.stubWallet.decline")
        return stub
    }

    /** The port of the last started stand-in, to start it again where the app looks. */
    fun port() = System.getProperty("zenrania.apiBaseUrl").substringAfterLast(':').substringBefore('/').toInt()
}

/** MainActivity started as a user starts it, against a fresh backend stand-in on a phone-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppTest {
    protected var backend = TestBackend.start()

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun stopBackend() = backend.stop()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForNoText(text: String) =
    waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

fun ComposeTestRule.typeInto(label: String, text: String) =
    onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)

/** Connects the wallet stand-in the way a user does, from the Profile tab. */
fun ComposeTestRule.connectWallet() {
    onNodeWithText("Profile").performClick()
    onNodeWithText("Connect Wallet").performClick()
    waitForText("Welcome to ZenraNia")
    onNodeWithText("Connect Wallet").performClick()
    waitForText("Stand-in Wallet")
}
