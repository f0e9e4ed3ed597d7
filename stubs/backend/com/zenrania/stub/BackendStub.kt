// STAND-IN, not the real backend: a small working replacement for the app's backend API, which
// can't be had here. An HTTP server on 127.0.0.1 that serves, under /api, each endpoint that
// ApiClient and LaunchApiClient call, in the shapes they parse. Every answer is computed from the
// data file it is started with (tokens, posts, wallets, trades) and from earlier requests: a
// created token joins the feed and its creator's pools, and claimed fees are spent. Transactions
// are base64 bytes of a JSON text that says what they do; nothing is sent to any chain.
//
// Start: java -cp <test class path> com.zenrania.stub.BackendStubKt stubs/sample-data.json [port]
// (stubs/start-app does it for the app) and point the app at it with the system property
// zenrania.apiBaseUrl=http://127.0.0.1:<port>/api
package com.zenrania.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class BackendStub(dataFile: File) {
    private class HttpError(val status: Int, message: String) : Exception(message)

    private val data = JSONObject(dataFile.readText())
    private val solUsd = data.optDouble("solUsd", 150.0)
    private val tokens = data.optJSONArray("tokens").objects().toMutableList()
    private val posts = data.optJSONArray("posts").objects()
    private val wallets = data.optJSONArray("wallets").objects().associateBy { it.getString("address") }
    private val trades = data.optJSONArray("trades").objects().toMutableList()
    private val claimed = mutableMapOf<String, Double>()
    private var server: HttpServer? = null

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the API's base URL. */
    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/api/") { ex -> handle(ex) }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}/api"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val (status, body) = try {
            if (ex.requestHeaders.getFirst("x-api-key").isNullOrBlank()) throw HttpError(401, "Missing x-api-key")
            val path = ex.requestURI.rawPath.removePrefix("/api")
            val query = params(ex.requestURI.rawQuery)
            val json = if (ex.requestMethod == "POST") JSONObject(ex.requestBody.bufferedReader().readText().ifBlank { "{}" }) else JSONObject()
            synchronized(this) { 200 to route(ex.requestMethod, path, query, json) }
        } catch (e: HttpError) {
            e.status to JSONObject().put("error", e.message)
        } catch (e: Exception) {
            400 to JSONObject().put("error", e.message ?: e.toString())
        }
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, q: Map<String, String>, body: JSONObject): JSONObject {
        val tradesPath = Regex("/birdeye/solana/([^/]+)/recent-trades").matchEntire(path)
        return when {
            method == "GET" && path == "/launches" -> wrap(JSONArray(tokens.sortedByDescending { it.optLong("createdAt") }.map(::tokenJson)))
            method == "GET" && path == "/trending" -> wrap(JSONArray(trending().map(::tokenJson)))
            method == "GET" && path == "/feed" -> wrap(JSONArray(feed().take(q["limit"]?.toIntOrNull() ?: 20)))
            method == "GET" && path == "/search" -> search(q["q"].orEmpty())
            method == "GET" && path == "/twitter/parse" -> post(q["url"].orEmpty()).let {
                wrap(JSONObject().put("authorName", it.getString("authorName")).put("authorUsername", it.getString("authorUsername")).put("content", it.getString("content")))
            }
            method == "GET" && path == "/swap/quote" -> quote(token(q["tokenMint"]), q["type"] == "buy", amount(q["amount"]?.toDoubleOrNull())).let { (out, impact) ->
                wrap(JSONObject().put("outputAmount", fmt(out)).put("priceImpact", String.format(Locale.US, "%.2f", impact)))
            }
            method == "GET" && path == "/wallet/balance" -> balance(q["walletAddress"].orEmpty())
            method == "GET" && tradesPath != null -> recentTrades(tradesPath.groupValues[1], q["limit"]?.toIntOrNull() ?: 20)
            method == "GET" && path == "/create/meteora-pool/get-pools-fees-by-creator" -> pools(q["creator"].orEmpty())
            method == "POST" && path == "/create/meteora-pool/create" -> create(body)
            method == "POST" && path == "/swap/prepare-buy" -> prepare(body, buy = true)
            method == "POST" && path == "/swap/prepare-sell" -> prepare(body, buy = false)
            method == "POST" && path == "/create/meteora-pool/claim-creator-trading-fee2" -> claim(body)
            else -> throw HttpError(404, "No endpoint $method $path")
        }
    }

    // ---- tokens, prices and trades

    private fun token(address: String?): JSONObject =
        tokens.firstOrNull { it.optString("mintAddress") == address || (address != "" && it.optString("pairAddress") == address) }
            ?: throw HttpError(404, "Unknown token: $address")

    private fun tradesOf(token: JSONObject) = trades.filter { it.getString("mint") == token.getString("mintAddress") }
        .sortedByDescending { it.getLong("timestamp") }

    /** The latest trade's price, else the token's own. */
    private fun priceUsd(token: JSONObject) = tradesOf(token).firstOrNull()?.getDouble("price") ?: token.optDouble("priceUsd", 0.0)

    /** Trades within a day of the newest trade that the backend knows. */
    private fun recent(token: JSONObject): List<JSONObject> {
        val newest = trades.maxOfOrNull { it.getLong("timestamp") } ?: return emptyList()
        return tradesOf(token).filter { it.getLong("timestamp") > newest - 86_400 }
    }

    private fun marketCap(token: JSONObject) = priceUsd(token) * token.optDouble("supply", 1e9)

    private fun trending() = tokens.map { it to recent(it).sumOf { t -> t.getDouble("amount") * t.getDouble("price") } }
        .filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }

    private fun tokenJson(t: JSONObject): JSONObject {
        val price = priceUsd(t)
        val recent = recent(t)
        return JSONObject(t.toString())
            .put("priceUsd", price)
            .put("priceSol", price / solUsd)
            .put("marketCap", marketCap(t))
            .put("ageMinutes", (System.currentTimeMillis() / 1000 - t.optLong("createdAt")) / 60)
            .put("buys24h", recent.count { it.getString("type") == "buy" })
            .put("sells24h", recent.count { it.getString("type") == "sell" })
    }

    private fun recentTrades(address: String, limit: Int): JSONObject {
        val list = tradesOf(token(address)).take(limit).map {
            JSONObject().put("type", it.getString("type")).put("amount", it.getDouble("amount"))
                .put("price", it.getDouble("price")).put("timestamp", it.getLong("timestamp").toString())
        }
        return wrap(JSONObject().put("trades", JSONArray(list)))
    }

    /**
     * A constant-product pool holding half the token's liquidity on each side: what an amount in
     * gives out, and the price impact in percent.
     */
    private fun quote(token: JSONObject, buy: Boolean, amount: Double): Pair<Double, Double> {
        val liquidityUsd = token.optDouble("liquidityUsd", 0.0)
        if (liquidityUsd.isNaN() || liquidityUsd <= 0) throw HttpError(400, "No liquidity for ${token.getString("symbol")}")
        val reserveSol = liquidityUsd / 2 / solUsd
        val reserveToken = liquidityUsd / 2 / priceUsd(token)
        val (reserveIn, reserveOut) = if (buy) reserveSol to reserveToken else reserveToken to reserveSol
        return reserveOut * amount / (reserveIn + amount) to amount / (reserveIn + amount) * 100
    }

    private fun amount(value: Double?): Double =
        value?.takeIf { it > 0 && !it.isNaN() } ?: throw HttpError(400, "amount must be a number above 0")

    private fun prepare(body: JSONObject, buy: Boolean): JSONObject {
        val wallet = body.optString("walletAddress").ifBlank { throw HttpError(400, "walletAddress is required") }
        val token = token(body.optString("tokenMint"))
        val amount = amount(body.optDouble("amount"))
        val held = if (buy) solBalance(wallet) else tokenBalance(wallet, token.getString("mintAddress"))
        if (amount > held) throw HttpError(400, "Insufficient ${if (buy) "SOL" else token.getString("symbol")} balance: $held")
        val (out, _) = quote(token, buy, amount)
        val tx = JSONObject().put("action", if (buy) "buy" else "sell").put("wallet", wallet)
            .put("mint", token.getString("mintAddress")).put("amountIn", amount).put("minimumOut", out * 0.99)
        return wrap(JSONObject().put("transaction", encode(tx)).put("expectedOutput", out))
    }

    // ---- wallets

    private fun solBalance(wallet: String) = wallets[wallet]?.optDouble("sol", 0.0) ?: 0.0

    private fun tokenBalance(wallet: String, mint: String) =
        wallets[wallet]?.optJSONArray("tokens").objects().firstOrNull { it.getString("mintAddress") == mint }?.getDouble("uiAmount") ?: 0.0

    private fun balance(wallet: String): JSONObject {
        if (wallet.isBlank()) throw HttpError(400, "walletAddress is required")
        return wrap(JSONObject().put("sol", solBalance(wallet)).put("tokens", wallets[wallet]?.optJSONArray("tokens") ?: JSONArray()))
    }

    // ---- posts, search, creation and fees

    private fun post(url: String): JSONObject {
        val key = url.trim().substringBefore('?').trimEnd('/')
        return posts.firstOrNull { it.getString("url").trimEnd('/') == key } ?: throw HttpError(404, "Post not found: $url")
    }

    private fun feed() = posts.filter { it.has("mint") }.map { it to token(it.getString("mint")) }
        .sortedByDescending { it.second.optLong("createdAt") }
        .map { (p, t) ->
            val price = priceUsd(t)
            JSONObject().put("postId", p.getString("postId")).put("authorName", p.getString("authorName"))
                .put("authorUsername", p.getString("authorUsername")).put("authorAvatar", p.optString("authorAvatar"))
                .put("content", p.getString("content")).put("mediaUrl", p.optString("mediaUrl")).put("sourceUrl", p.getString("url"))
                .put("token", JSONObject().put("mintAddress", t.getString("mintAddress")).put("name", t.getString("name"))
                    .put("symbol", t.getString("symbol")).put("imageUri", t.optString("imageUri")).put("price", price)
                    .put("marketCap", marketCap(t)).put("volume24h", t.optDouble("volume24h", 0.0))
                    .put("holderCount", t.optDouble("holderCount", 0.0)))
        }

    private fun search(query: String): JSONObject {
        val q = query.trim().lowercase()
        val found = tokens.filter { t -> listOf("name", "symbol", "mintAddress").any { t.optString(it).lowercase().contains(q) } }
        val tweets = posts.filter { it.getString("content").lowercase().contains(q) || it.getString("authorUsername").lowercase().contains(q) }
        return wrap(JSONObject()
            .put("tokens", JSONArray(found.take(20).map {
                JSONObject().put("mintAddress", it.getString("mintAddress")).put("name", it.getString("name")).put("symbol", it.getString("symbol"))
                    .put("imageUri", it.optString("imageUri")).put("marketCap", marketCap(it))
                    .put("volume24h", it.optDouble("volume24h", 0.0))
            }))
            .put("tweets", JSONArray(tweets.take(20).map {
                JSONObject().put("tweetId", it.getString("postId")).put("content", it.getString("content")).put("hasToken", it.has("mint"))
            })))
    }

    private fun create(body: JSONObject): JSONObject {
        val post = post(body.optString("twitterLink"))
        val wallet = body.optString("walletAddress").ifBlank { throw HttpError(400, "walletAddress is required") }
        val lamports = body.optString("buyAmount").toLongOrNull()?.takeIf { it >= 0 } ?: throw HttpError(400, "buyAmount must be whole lamports")
        if (post.has("mint")) throw HttpError(409, "A token was already created from this post")
        val hash = sha256Hex(post.getString("url") + wallet)
        val now = System.currentTimeMillis() / 1000
        val price = data.optDouble("launchPriceUsd", 0.00001)
        val sol = lamports / 1e9
        val token = JSONObject().put("mintAddress", "ZN" + hash.take(42)).put("pairAddress", "PL" + hash.takeLast(42))
            .put("name", post.getString("content").split(' ').take(3).joinToString(" ").take(24))
            .put("symbol", post.getString("authorUsername").filter { it.isLetter() }.take(5).uppercase())
            .put("imageUri", post.optString("mediaUrl")).put("priceUsd", price).put("liquidityUsd", data.optDouble("launchLiquidityUsd", 10_000.0))
            .put("volume24h", sol * solUsd).put("holderCount", 1.0).put("createdAt", now).put("creator", wallet)
        tokens += token
        post.put("mint", token.getString("mintAddress"))
        if (sol > 0) trades += JSONObject().put("mint", token.getString("mintAddress")).put("type", "buy")
            .put("amount", sol * solUsd / price).put("price", price).put("timestamp", now)
        val tx = JSONObject().put("action", "create-token").put("creator", wallet).put("mint", token.getString("mintAddress"))
            .put("pool", token.getString("pairAddress")).put("buyLamports", lamports).put("post", post.getString("url"))
        return wrap(JSONObject().put("transaction", encode(tx)))
    }

    /** The creator's share: 1% of the pool's traded SOL, less what was claimed. */
    private fun fees(token: JSONObject) =
        tradesOf(token).sumOf { it.getDouble("amount") * it.getDouble("price") / solUsd } * 0.01 - (claimed[token.getString("pairAddress")] ?: 0.0)

    private fun pools(creator: String): JSONObject {
        val own = tokens.filter { creator.isNotBlank() && it.optString("creator") == creator }
        val list = own.map {
            JSONObject().put("poolAddress", it.getString("pairAddress")).put("baseMint", it.getString("mintAddress"))
                .put("tokenName", it.getString("name")).put("tokenSymbol", it.getString("symbol"))
                .put("fees", JSONObject().put("creatorQuoteFee", fmt(fees(it))))
        }
        return wrap(JSONObject().put("pools", JSONArray(list)).put("totalFees", fmt(own.sumOf(::fees))))
    }

    private fun claim(body: JSONObject): JSONObject {
        val pool = tokens.firstOrNull { it.optString("pairAddress") == body.optString("pool") && body.optString("pool").isNotBlank() }
            ?: throw HttpError(404, "Unknown pool: ${body.optString("pool")}")
        if (pool.optString("creator") != body.optString("creator")) throw HttpError(403, "Only the pool's creator can claim its fees")
        val fee = fees(pool)
        if (fee <= 0) return wrap(JSONObject().put("success", false).put("error", "No fees to claim"))
        claimed[pool.getString("pairAddress")] = (claimed[pool.getString("pairAddress")] ?: 0.0) + fee
        val tx = JSONObject().put("action", "claim-creator-fee").put("pool", pool.getString("pairAddress"))
            .put("creator", body.optString("creator")).put("payer", body.optString("payer")).put("amountSol", fee)
        return wrap(JSONObject().put("success", true).put("transaction", encode(tx)))
    }

    // ---- helpers

    private fun wrap(payload: Any) = JSONObject().put("data", payload)
    private fun encode(tx: JSONObject) = Base64.getEncoder().encodeToString(tx.toString().toByteArray())
    private fun fmt(v: Double) = String.format(Locale.US, "%.6f", v)
    private fun sha256Hex(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun JSONArray?.objects(): List<JSONObject> = if (this == null) emptyList() else List(length()) { getJSONObject(it) }
}

fun main(args: Array<String>) {
    val stub = BackendStub(File(args.getOrElse(0) { "stubs/sample-data.json" }))
    println("Backend stand-in at ${stub.start(args.getOrNull(1)?.toInt() ?: 8080)}")
    Thread.currentThread().join()
}
