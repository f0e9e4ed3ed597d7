/*
 * Checks how ApiClient and LaunchApiClient turn HTTP answers into app values, against an
 * in-process HttpServer whose replies each test writes into a map before it calls a client. The
 * handler strips the /api prefix, looks the path up in that map and records the request's key
 * header. Any path that was not set gets 404 with no body. Each test instance builds its own
 * server on a free port and sets zenrania.apiBaseUrl to it, and @After stops the server.
 */
package com.zenrania.app

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The two clients' parsing rules and error paths, against a server that answers what each case sets. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * Keyed by path without the /api prefix, as status to body. A test may overwrite an entry
     * between two calls to change what the next call gets.
     */
    private val replies = mutableMapOf<String, Pair<Int, String>>()
    /**
     * Overwritten on every request, so after several calls it holds only the last request's
     * header.
     */
    private var apiKey: String? = null
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/") { ex ->
            apiKey = ex.requestHeaders.getFirst("x-api-key")
            val (status, body) = replies[ex.requestURI.path.removePrefix("/api")] ?: (404 to "")
            val bytes = body.toByteArray()
            // HttpServer reads a length of -1 as no body and 0 as a chunked body of unknown
            // length, so blank replies must take the -1 branch.
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            // With no body there is no stream to close, so the exchange itself is closed.
            if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
        }
        start()
        // Set inside apply, after start, so the property names the real port that port 0 picked,
        // before any test method runs.
        System.setProperty("zenrania.apiBaseUrl", "http://127.0.0.1:${address.port}/api")
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun wrappedAndBarePayloadsReadTheSame() = runBlocking {
        val tweet = """{"authorName":"Ann","authorUsername":"ann","content":"hi"}"""
        replies["/twitter/parse"] = 200 to """{"data":$tweet}"""
        val wrapped = ApiClient.parseTweet("https://x.com/ann/status/1")
        replies["/twitter/parse"] = 200 to tweet
        // The same preview is sent bare and then inside a data object, and the two must read as
        // equal.
        assertEquals(wrapped, ApiClient.parseTweet("https://x.com/ann/status/1"))
        assertEquals(TweetPreview("Ann", "ann", "hi"), wrapped)

        replies["/swap/prepare-buy"] = 200 to """{"transaction":"AQI=","expectedOutput":null}"""
        assertEquals(SwapPreparation("AQI=", null), ApiClient.prepareBuy("w", 1.0, "m"))
        replies["/create/meteora-pool/get-pools-fees-by-creator"] = 200 to
            """{"pools":[{"poolAddress":"p","baseMint":"b","tokenName":"","fees":{"creatorQuoteFee":"0.5"}}],"totalFees":"0.5"}"""
        // The blank tokenName is expected as null, the absent tokenSymbol as null too, and the fee
        // comes from the nested fees object.
        assertEquals(CreatorPoolsResponse(listOf(CreatorPool("p", "b", null, null, "0.5")), "0.5"), ApiClient.getPoolsByCreator("c"))
        // apiKey holds the header of the pools request, the last call made.
        assertEquals(BuildConfig.API_KEY, apiKey)
    }

    @Test
    fun blankBodiesGiveDefaults() = runBlocking {
        // Each blank 200 reply is sent with length -1 and must give an empty list or zero
        // balances, not a parse failure.
        replies["/launches"] = 200 to ""
        assertEquals(emptyList<LaunchToken>(), LaunchApiClient.getLaunches())
        replies["/wallet/balance"] = 200 to ""
        assertEquals(WalletBalance(0.0, 0.0), ApiClient.getWalletBalance("w", "m"))
        replies["/feed"] = 200 to ""
        assertEquals(emptyList<FeedItem>(), ApiClient.getFeed())
    }

    @Test
    fun nonSuccessStatusThrowsWithStatusAndBody() = runBlocking {
        replies["/trending"] = 503 to """{"error":"down"}"""
        val launches = runCatching { LaunchApiClient.getTrending() }.exceptionOrNull() as IllegalStateException
        // The message must carry the status, then the full request URL, then the raw body, in that
        // order.
        assertTrue(launches.message!!.startsWith("API error 503 at http://") && launches.message!!.endsWith("""{"error":"down"}"""))
        replies["/swap/quote"] = 404 to ""
        val api = runCatching { ApiClient.getSwapQuote("m", "buy", 1.0) }.exceptionOrNull() as IllegalStateException
        // With an empty body only the status prefix can be checked.
        assertTrue(api.message!!.startsWith("API error 404"))
    }

    @Test
    fun launchTokensFallBackToDefaults() = runBlocking {
        replies["/launches"] = 200 to """{"data":[{"mintAddress":"","name":"","ageMinutes":-3,"priceUsd":"n/a","change24h":null},
            |{"mintAddress":"M","name":"Moon","symbol":"MN","ageMinutes":7,"sourceNetwork":"base","priceUsd":0.5},3]}""".trimMargin()
        // Three entries: one with blank or bad values, one full, and a bare number that is not an
        // object, which must read the same as the blank one.
        val (blank, full, notObject) = LaunchApiClient.getLaunches()
        // Empty strings become null or the Unknown defaults, a negative age and a non-numeric
        // price become null, and the missing network defaults to solana.
        assertEquals(LaunchToken(null, "Unknown", "UNKNOWN", null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, "solana"), blank)
        assertEquals(blank, notObject)
        assertEquals(7, full.ageMinutes)
        assertEquals("base", full.sourceNetwork)
        assertEquals(0.5, full.toTokenDetail().priceUsd)
        // The chart link keeps the solana segment even though this token's sourceNetwork is base.
        // With no mint, as checked next, there is no link at all.
        assertEquals("https://dexscreener.com/solana/M", full.toTokenDetail().dexScreenerUri)
        assertNull(blank.toTokenDetail().dexScreenerUri)
    }

    @Test
    fun feedDataMayBeAnEncodedStringAndTokenlessPostsGetDefaults() = runBlocking {
        val post = JSONObject().put("postId", "1").put("content", "gm").put("sourceUrl", "")
        // Here data is a string holding the array's JSON text, not an array, and the client must
        // still read the post from it.
        replies["/feed"] = 200 to JSONObject().put("data", "[$post]").toString()
        val item = ApiClient.getFeed().single()
        assertEquals("Unknown Token", item.tokenName)
        assertEquals("", item.tokenAddress)
        assertNull(item.toTokenDetail().dexScreenerUri)
        // The mint m is part of the path. The whole-number amount must read as 2.0, and the
        // timestamp stays text.
        replies["/birdeye/solana/m/recent-trades"] = 200 to """{"data":{"trades":[{"type":"buy","amount":2,"price":0.1,"timestamp":"x"}]}}"""
        assertEquals(Trade("buy", 2.0, 0.1, "x"), ApiClient.getRecentTrades("m", 5).single())
    }
}
