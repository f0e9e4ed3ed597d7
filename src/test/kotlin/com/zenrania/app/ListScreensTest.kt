/*
 * Checks the list screens' order, filtering, error retry and duplicate handling through what is
 * shown on screen. Order is checked by comparing each row's top edge through top, where a smaller
 * value is higher up. The last two tests take down the backend mid-test and start a server again
 * on the same port, the one named in zenrania.apiBaseUrl.
 */
package com.zenrania.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Launches, Trending and Search, run from MainActivity against the backend stand-in. */
class ListScreensTest : AppTest() {
    /**
     * fetchSemanticsNode fails when the text matches no node or more than one, so this helper is
     * only used for names shown once.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun launchesListNewestFirst() {
        rule.waitForText("Zen Garden")
        // BackendStub sorts launches by createdAt, newest first.
        assertTrue(top("Zen Garden") < top("Bonk Rocket") && top("Bonk Rocket") < top("Quiet Whale"))
    }

    @Test
    fun trendingListsTokensByRecentActivity() {
        rule.onNodeWithText("Trending").performClick()
        rule.waitForText("Bonk Rocket")
        assertTrue(top("Bonk Rocket") < top("Moon Cat"))
        // A token with no trade in the last day has zero volume and is left out of trending.
        rule.onNodeWithText("Solar Frog").assertDoesNotExist()
    }

    @Test
    fun searchMatchesNameSymbolOrMintOnce() {
        rule.onNodeWithText("Search").performClick()
        // typeInto replaces the field's whole text, so each query starts fresh.
        rule.typeInto("Search name, symbol, or mint", "frog")
        rule.waitForText("Solar Frog")
        rule.onNodeWithText("Moon Cat").assertDoesNotExist()
        // By the test's name this fragment is the mint case. BackendStub lowercases both the query
        // and the fields, so case does not matter.
        rule.typeInto("Search name, symbol, or mint", "jupyiw")
        rule.waitForText("Lens Token")
        // Moon Cat is both a launch and trending: it is listed once.
        rule.typeInto("Search name, symbol, or mint", "MCAT")
        rule.waitForText("Moon Cat")
        assertEquals(1, rule.onAllNodes(hasText("Moon Cat")).fetchSemanticsNodes().size)
        rule.typeInto("Search name, symbol, or mint", "zzz")
        // No token name, symbol or mint contains this query, so the screen is expected to show its
        // empty message.
        rule.waitForText("No results found")
    }

    @Test
    fun launchesShowTheErrorAndRetryLoadsOnceTheBackendRuns() {
        rule.waitForText("Zen Garden")
        // Read before stopping, so the restart below lands on the address the app was given.
        val port = TestBackend.port()
        backend.stop()
        rule.onNodeWithText("Trending").performClick()
        // The round trip through another tab is expected to make Launches load again while nothing
        // is listening, which brings up Retry.
        rule.onNodeWithText("Launches").performClick()
        rule.waitForText("Retry")
        rule.onNodeWithText("Zen Garden").assertDoesNotExist()
        backend = TestBackend.start(port)
        rule.onNodeWithText("Retry").performClick()
        rule.waitForText("Zen Garden")
    }

    @Test
    fun aRepeatedMintOrSymbolIsListedOnceWithoutACrash() {
        rule.waitForText("Zen Garden")
        val port = TestBackend.port()
        backend.stop()
        // Two rows share mint M1. Beta and Gamma have neither a mint nor a symbol.
        val body = """{"data":[{"mintAddress":"M1","name":"Alpha"},{"mintAddress":"M1","name":"Alpha"},{"name":"Beta"},{"name":"Gamma"}]}""".toByteArray()
        // Answers every path with the same body and never checks the key header, so Trending and
        // Launches both get these rows.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { ex -> ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
            start()
        }
        try {
            for (tab in listOf("Trending", "Launches")) {
                rule.onNodeWithText(tab).performClick()
                rule.waitForText("Alpha")
                assertEquals(1, rule.onAllNodes(hasText("Alpha")).fetchSemanticsNodes().size)
                // Beta and Gamma both lack a mint and default to the same symbol: one row stands for both.
                assertEquals(1, rule.onAllNodes(hasText("Beta") or hasText("Gamma")).fetchSemanticsNodes().size)
            }
        } finally {
            // backend was already stopped above, so the stop in @After finds no server and does
            // nothing.
            server.stop(0)
        }
    }
}
