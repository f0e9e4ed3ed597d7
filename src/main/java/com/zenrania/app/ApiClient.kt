/*
 * Wraps a JSON-over-HTTP backend for feed, search, tweet parsing, token creation, swaps, wallet
 * balances, trades and creator fees, turning responses into the app's model classes. Each public
 * suspend method shifts to Dispatchers.IO, builds a path with URL-encoded parameters or a JSON
 * body, and passes it to getJson or postJson. Both funnel into request, which performs one
 * blocking HttpURLConnection call and returns the parsed root object. The methods then read the
 * result with org.json opt accessors, so absent fields become defaults rather than exceptions. The
 * object holds no state between calls beyond the base URL lookup.
 */
package com.zenrania.app

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ApiClient {
    // The system property zenrania.apiBaseUrl points the client at another backend.
    private val BASE_URL get() = System.getProperty("zenrania.apiBaseUrl") ?: "https://backend.app.example/api"

    suspend fun getFeed(): List<FeedItem> = withContext(Dispatchers.IO) {
        val root = getJson("/feed?limit=20")
        val data = root.opt("data")
        // The backend may send data as a real array or as a string holding array JSON; any other
        // shape, including absence, yields an empty feed rather than an error.
        val posts = when (data) {
            is JSONArray -> data
            is String -> JSONArray(data)
            else -> JSONArray()
        }
        List(posts.length()) { index ->
            parseFeedItem(posts.getJSONObject(index))
        }
    }

    suspend fun search(query: String): SearchResults = withContext(Dispatchers.IO) {
        val encoded = URLEncoder.encode(query, "UTF-8")
        val response = getJson("/search?q=$encoded&type=all&limit=20")
        val data = response.optJSONObject("data")
        // When data is missing, both arrays fall back to empty, so search then returns two empty
        // lists.
        val tokensArray = data?.optJSONArray("tokens") ?: JSONArray()
        val tweetsArray = data?.optJSONArray("tweets") ?: JSONArray()

        SearchResults(
            tokens = List(tokensArray.length()) { index ->
                parseTokenBasic(tokensArray.getJSONObject(index))
            },
            tweets = List(tweetsArray.length()) { index ->
                val tweet = tweetsArray.getJSONObject(index)
                TweetResult(
                    id = tweet.optString("tweetId", index.toString()),
                    content = tweet.optString("content"),
                    hasToken = tweet.optBoolean("hasToken")
                )
            }
        )
    }

    suspend fun parseTweet(url: String): TweetPreview = withContext(Dispatchers.IO) {
        val encoded = URLEncoder.encode(url, "UTF-8")
        val root = getJson("/twitter/parse?url=$encoded")
        // Reads fields from the data envelope when present, otherwise from the root object itself.
        val preview = root.optJSONObject("data") ?: root

        TweetPreview(
            authorName = preview.optString("authorName", "Unknown"),
            authorUsername = preview.optString("authorUsername", "unknown"),
            content = preview.optString("content")
        )
    }

    suspend fun createTokenFromTwitter(twitterLink: String, walletAddress: String, buyAmount: String): CreationResponse = withContext(Dispatchers.IO) {
        val payload = JSONObject()
            .put("twitterLink", twitterLink)
            .put("walletAddress", walletAddress)
            .put("buyAmount", buyAmount)
        val root = postJson("/create/meteora-pool/create", payload)
        CreationResponse(payloadObject(root).optString("transaction"))
    }

    /**
     * Buy and sell differ only in endpoint; both share the payload and parsing in prepareSwap.
     */
    suspend fun prepareBuy(walletAddress: String, amount: Double, tokenMint: String): SwapPreparation = prepareSwap(
        endpoint = "/swap/prepare-buy",
        walletAddress = walletAddress,
        amount = amount,
        tokenMint = tokenMint
    )

    suspend fun prepareSell(walletAddress: String, amount: Double, tokenMint: String): SwapPreparation = prepareSwap(
        endpoint = "/swap/prepare-sell",
        walletAddress = walletAddress,
        amount = amount,
        tokenMint = tokenMint
    )

    suspend fun getSwapQuote(tokenMint: String, type: String, amount: Double): SwapQuote = withContext(Dispatchers.IO) {
        val encodedMint = URLEncoder.encode(tokenMint, "UTF-8")
        // The type string is inserted unencoded, and amount uses Double.toString, so 1.5 is sent
        // as amount=1.5.
        val root = getJson("/swap/quote?tokenMint=$encodedMint&type=$type&amount=$amount")
        val quote = payloadObject(root)
        SwapQuote(
            outputAmount = quote.optString("outputAmount", "0.00"),
            priceImpact = quote.optString("priceImpact").ifBlank { null }
        )
    }

    suspend fun getWalletBalance(walletAddress: String, tokenMint: String): WalletBalance = withContext(Dispatchers.IO) {
        val encodedWallet = URLEncoder.encode(walletAddress, "UTF-8")
        val encodedMint = URLEncoder.encode(tokenMint, "UTF-8")
        val root = getJson("/wallet/balance?walletAddress=$encodedWallet&tokenMint=$encodedMint")
        val data = payloadObject(root)
        val tokens = data.optJSONArray("tokens") ?: JSONArray()
        var tokenUiAmount = 0.0

        // Linear scan for the entry whose mintAddress equals the requested mint; the first match
        // wins, and with no match the token balance stays 0.0.
        for (i in 0 until tokens.length()) {
            val token = tokens.getJSONObject(i)
            if (token.optString("mintAddress") == tokenMint) {
                tokenUiAmount = token.optDouble("uiAmount", 0.0)
                break
            }
        }

        WalletBalance(
            sol = data.optDouble("sol", 0.0),
            tokenBalance = tokenUiAmount
        )
    }

    suspend fun getRecentTrades(address: String, limit: Int): List<Trade> = withContext(Dispatchers.IO) {
        val encodedAddress = URLEncoder.encode(address, "UTF-8")
        // The encoded address is placed in the path, not the query string.
        val root = getJson("/birdeye/solana/$encodedAddress/recent-trades?limit=$limit")
        val data = payloadObject(root)
        val trades = data.optJSONArray("trades") ?: JSONArray()
        List(trades.length()) { index ->
            val trade = trades.getJSONObject(index)
            Trade(
                type = trade.optString("type"),
                amount = trade.optDouble("amount", 0.0),
                price = trade.optDouble("price", 0.0),
                time = formatTradeTime(trade.optString("timestamp"))
            )
        }
    }

    suspend fun claimCreatorTradingFee(creator: String, payer: String, pool: String): ClaimFeeResponse = withContext(Dispatchers.IO) {
        // Maximum u64 value, i.e. no limit on the claimed amounts
        val payload = JSONObject()
            .put("creator", creator)
            .put("payer", payer)
            .put("pool", pool)
            .put("maxBaseAmount", "18446744073709551615")
            .put("maxQuoteAmount", "18446744073709551615")
        val root = postJson("/create/meteora-pool/claim-creator-trading-fee2", payload)
        val data = payloadObject(root)
        ClaimFeeResponse(
            success = data.optBoolean("success", true),
            transaction = data.optString("transaction").ifBlank { null },
            error = data.optString("error").ifBlank { null }
        )
    }

    suspend fun getPoolsByCreator(walletAddress: String): CreatorPoolsResponse = withContext(Dispatchers.IO) {
        val encoded = URLEncoder.encode(walletAddress, "UTF-8")
        val root = getJson("/create/meteora-pool/get-pools-fees-by-creator?creator=$encoded")
        val data = root.optJSONObject("data") ?: root
        val poolsArray = data.optJSONArray("pools") ?: JSONArray()
        CreatorPoolsResponse(
            pools = List(poolsArray.length()) { index ->
                val pool = poolsArray.getJSONObject(index)
                // A pool without a fees object reports "0" as its creator fee.
                val fees = pool.optJSONObject("fees") ?: JSONObject()
                CreatorPool(
                    poolAddress = pool.optString("poolAddress"),
                    baseMint = pool.optString("baseMint"),
                    tokenName = pool.optString("tokenName").ifBlank { null },
                    tokenSymbol = pool.optString("tokenSymbol").ifBlank { null },
                    creatorQuoteFee = fees.optString("creatorQuoteFee", "0")
                )
            },
            totalFees = data.optString("totalFees", "0")
        )
    }

    /**
     * Shared by prepareBuy and prepareSwap callers, with the endpoint as the only difference
     * between buy and sell.
     */
    private suspend fun prepareSwap(endpoint: String, walletAddress: String, amount: Double, tokenMint: String): SwapPreparation = withContext(Dispatchers.IO) {
        val payload = JSONObject()
            .put("walletAddress", walletAddress)
            .put("amount", amount)
            .put("tokenMint", tokenMint)
        val root = postJson(endpoint, payload)
        val data = payloadObject(root)
        SwapPreparation(
            transaction = data.optString("transaction"),
            expectedOutput = data.optNullableDouble("expectedOutput")
        )
    }

    /**
     * Arguments are positional, so their order must match the FeedItem constructor exactly.
     * Missing name fields get placeholder text, blank optional URLs become null, and numeric stats
     * default to 0.0.
     */
    private fun parseFeedItem(obj: JSONObject): FeedItem {
        val token = obj.optJSONObject("token") ?: JSONObject()
        return FeedItem(
            obj.optString("postId", token.optString("mintAddress")),
            obj.optString("authorName", "Unknown"),
            obj.optString("authorUsername", "unknown"),
            obj.optString("authorAvatar").ifBlank { null },
            obj.optString("content"),
            obj.optString("mediaUrl").ifBlank { null },
            obj.optString("videoUrl").ifBlank { null },
            obj.optString("videoCoverUrl").ifBlank { null },
            obj.optString("sourceUrl").ifBlank { null },
            token.optString("mintAddress"),
            token.optString("name", "Unknown Token"),
            token.optString("symbol", "UNKNOWN"),
            token.optString("imageUri").ifBlank { null },
            token.optNullableDouble("price"),
            token.optDouble("marketCap", 0.0),
            token.optDouble("volume24h", 0.0),
            token.optDouble("holderCount", 0.0)
        )
    }

    /**
     * Positional arguments here too, in TokenBasic constructor order; numeric fields default to
     * 0.0.
     */
    private fun parseTokenBasic(obj: JSONObject): TokenBasic {
        return TokenBasic(
            obj.optString("mintAddress"),
            obj.optString("name", "Unknown Token"),
            obj.optString("symbol", "UNKNOWN"),
            obj.optString("imageUri").ifBlank { null },
            obj.optDouble("marketCap", 0.0),
            obj.optDouble("volume24h", 0.0)
        )
    }

    private fun getJson(endpoint: String): JSONObject {
        return request(endpoint, "GET", null)
    }

    private fun postJson(endpoint: String, body: JSONObject): JSONObject {
        return request(endpoint, "POST", body)
    }

    /**
     * Performs one synchronous HTTP exchange and must run off the main thread, which every public
     * caller ensures through Dispatchers.IO.
     */
    private fun request(endpoint: String, method: String, body: JSONObject?): JSONObject {
        val url = URL(BASE_URL + endpoint)
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = method
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("x-api-key", BuildConfig.API_KEY)
            // Timeouts are in milliseconds: 15 seconds to connect and 20 seconds to read.
            connectTimeout = 15_000
            readTimeout = 20_000
        }

        if (body != null) {
            // doOutput must be set before the output stream is opened, or the body cannot be
            // written.
            connection.doOutput = true
            connection.outputStream.use { stream ->
                stream.write(body.toString().toByteArray(Charsets.UTF_8))
            }
        }

        // Reading responseCode completes the request; 2xx codes choose the normal stream and all
        // others the error stream.
        val responseCode = connection.responseCode
        val stream = if (responseCode in 200..299) {
            connection.inputStream
        } else {
            connection.errorStream
        }
        // The error stream can be null, so the response text then falls back to an empty string.
        val responseText = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()

        if (responseCode !in 200..299) {
            // A non-2xx status throws IllegalStateException carrying the code, full URL and
            // response body, which propagates out of the calling suspend method.
            error("API error ${responseCode} at ${url}: $responseText")
        }

        // A blank 2xx body yields an empty object, so callers' opt lookups return defaults; a body
        // that is not a JSON object throws JSONException.
        return if (responseText.isBlank()) JSONObject() else JSONObject(responseText)
    }
}
