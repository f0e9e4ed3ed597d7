/*
 * Drives every ApiClient and LaunchApiClient call against a BackendStub loaded with the sample
 * data, so each expected value follows from that data and from BackendStub's rules. The first test
 * is one ordered story: creating a token and claiming its fee change what later calls return, so
 * its steps can't be reordered or split. decoded turns a prepared transaction back into the JSON
 * that BackendStub encoded, so the test can check its action and mint.
 */
package com.zenrania.app

import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every client call against the backend stand-in: answers follow from the data and earlier calls. */
@RunWith(RobolectricTestRunner::class)
class BackendFlowTest {
    /**
     * TestBackend.start also sets zenrania.apiBaseUrl, so each test instance gets a fresh server
     * with unchanged data.
     */
    private val backend = TestBackend.start()
    private val moonCat = "7xKXtg2CW87d97TXJSDpbD5jBkheTqA83TZRuJosgAsU"
    private val pixelPost = "https://x.com/pixelpainter/status/1861000000000000003"

    @After
    fun stop() = backend.stop()

    /**
     * BackendStub's transactions are base64 of JSON text, so decoding and parsing recovers fields
     * such as action and mint.
     */
    private fun decoded(tx: String) = JSONObject(String(decodeTransactionBytes(tx)))

    @Test
    fun callsFollowFromTheDataAndEarlierCalls() = runBlocking {
        // BackendStub lists launches by createdAt, newest first.
        assertEquals("ZEN", LaunchApiClient.getLaunches().first().symbol)
        // BackendStub ranks trending by the USD volume of trades within a day of the newest trade,
        // largest first. Tokens with no such volume drop out.
        assertEquals(listOf("BROCK", "MCAT", "LENS", "ZEN"), LaunchApiClient.getTrending().map { it.symbol })
        val found = ApiClient.search("moon")
        assertEquals(listOf(moonCat), found.tokens.map { it.mintAddress })
        assertTrue(found.tweets.single().hasToken)

        assertEquals(WalletBalance(12.5, 150000.0), ApiClient.getWalletBalance(TestBackend.SAMPLE_WALLET, moonCat))
        // Newest trade first.
        assertEquals(listOf("sell", "buy"), ApiClient.getRecentTrades(moonCat, 10).map { it.type })
        // Half of $84,000 on each side at the latest trade's $0.0022: 280 SOL against 19,090,909 MCAT.
        val quote = ApiClient.getSwapQuote(moonCat, "buy", 0.5)
        // Traced through BackendStub's constant-product quote: 19,090,909 × 0.5 / (280 + 0.5) ≈
        // 34,030.14.
        assertEquals(34030.1, quote.outputAmount.toDouble(), 0.05)
        val buy = ApiClient.prepareBuy(TestBackend.SAMPLE_WALLET, 0.5, moonCat)
        // expectedOutput is the unrounded figure, while the quote is text rounded to six decimals,
        // which is why the tolerance is 1e-6.
        assertEquals(quote.outputAmount.toDouble(), buy.expectedOutput!!, 1e-6)
        assertEquals("buy", decoded(buy.transaction).getString("action"))
        // The wallet holds 150,000 MCAT (see the balance check above), so selling 200,000 is
        // refused with status 400 and the held amount.
        val oversell = runCatching { ApiClient.prepareSell(TestBackend.SAMPLE_WALLET, 200000.0, moonCat) }.exceptionOrNull()!!
        assertTrue(oversell.message, oversell.message!!.contains("Insufficient MCAT balance"))

        assertEquals("Pixel Painter", ApiClient.parseTweet(pixelPost).authorName)
        // buyAmount is in lamports: 100,000,000 is 0.1 SOL, which BackendStub records as an
        // opening buy trade for the new token.
        val created = decoded(ApiClient.createTokenFromTwitter(pixelPost, TestBackend.SAMPLE_WALLET, "100000000").transaction)
        assertEquals("create-token", created.getString("action"))
        val newMint = created.getString("mint")
        // The feed is ordered by token createdAt, newest first, and the new token is the newest.
        assertEquals(newMint, ApiClient.getFeed().first().tokenAddress)
        assertEquals(newMint, ApiClient.search("pixel").tokens.single().mintAddress)
        val again = runCatching { ApiClient.createTokenFromTwitter(pixelPost, TestBackend.SAMPLE_WALLET, "0") }.exceptionOrNull()!!
        // The post now carries a mint, so a second create gets 409 whatever the amount.
        assertTrue(again.message!!.startsWith("API error 409"))

        val pools = ApiClient.getPoolsByCreator(TestBackend.SAMPLE_WALLET)
        // The pools are the tokens whose creator is the sample wallet: one from the data and the
        // one just created.
        assertEquals(setOf("ZNdemo1111111111111111111111111111111111111", newMint), pools.pools.map { it.baseMint }.toSet())
        val pool = pools.pools.first { it.baseMint == newMint }
        // 1% of the 0.1 SOL initial buy.
        assertEquals("0.001000", pool.creatorQuoteFee)
        val claim = ApiClient.claimCreatorTradingFee(TestBackend.SAMPLE_WALLET, TestBackend.SAMPLE_WALLET, pool.poolAddress)
        assertTrue(claim.success)
        assertEquals("claim-creator-fee", decoded(claim.transaction!!).getString("action"))
        // The first claim took the whole fee, so nothing is left to claim and success is false.
        assertFalse(ApiClient.claimCreatorTradingFee(TestBackend.SAMPLE_WALLET, TestBackend.SAMPLE_WALLET, pool.poolAddress).success)
        assertEquals("0.000000", ApiClient.getPoolsByCreator(TestBackend.SAMPLE_WALLET).pools.first { it.baseMint == newMint }.creatorQuoteFee)
    }

    @Test
    fun unknownPostsAndTokensGetTheBackendsMessage() = runBlocking {
        val post = runCatching { ApiClient.parseTweet("https://x.com/nobody/status/9") }.exceptionOrNull()!!
        // An unknown post gets 404 from BackendStub, and the client's error must include its
        // message.
        assertTrue(post.message!!.contains("Post not found"))
        val token = runCatching { ApiClient.prepareBuy(TestBackend.SAMPLE_WALLET, 1.0, "nope") }.exceptionOrNull()!!
        // The wallet is checked first, then the token lookup fails with 404 before the amount is
        // read.
        assertTrue(token.message!!.contains("Unknown token: nope"))
    }
}
