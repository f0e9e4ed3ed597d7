/*
 * Fetches token lists from an HTTP JSON backend and maps them into LaunchToken values, and
 * converts a LaunchToken into a TokenDetail. Each public fetch switches to the IO dispatcher,
 * calls request for the raw JSON object and passes it to parseList, which runs every element of
 * its "data" array through parseToken. Non-2xx responses surface to callers as exceptions, while
 * missing fields fall back to defaults or null.
 */
package com.zenrania.app

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object LaunchApiClient {

    /**
     * The blocking HTTP call runs on Dispatchers.IO, so callers suspend instead of blocking their
     * own thread.
     */
    suspend fun getLaunches(): List<LaunchToken> = withContext(Dispatchers.IO) {
        parseList(request("/launches"))
    }

    suspend fun getTrending(): List<LaunchToken> = withContext(Dispatchers.IO) {
        parseList(request("/trending"))
    }

    // ------------------------------------------------------------------ internals

    private fun parseList(root: JSONObject): List<LaunchToken> {
        // A missing "data" key yields an empty list, not an error.
        val arr = root.optJSONArray("data") ?: JSONArray()
        // Non-object entries become empty objects, so the result keeps the array's length and each
        // such entry parses to name "Unknown" and symbol "UNKNOWN".
        return List(arr.length()) { i -> parseToken(arr.optJSONObject(i) ?: JSONObject()) }
    }

    private fun parseToken(o: JSONObject) = LaunchToken(
        mintAddress   = o.optString("mintAddress").takeIf { it.isNotBlank() },
        name          = o.optString("name").ifBlank { "Unknown" },
        symbol        = o.optString("symbol").ifBlank { "UNKNOWN" },
        imageUri      = o.optString("imageUri").takeIf { it.isNotBlank() },
        priceUsd      = o.optNullableDouble("priceUsd"),
        priceSol      = o.optNullableDouble("priceSol"),
        marketCap     = o.optNullableDouble("marketCap"),
        volume24h     = o.optNullableDouble("volume24h"),
        liquidityUsd  = o.optNullableDouble("liquidityUsd"),
        change24h     = o.optNullableDouble("change24h"),
        holderCount   = o.optNullableDouble("holderCount"),
        fdv           = o.optNullableDouble("fdv"),
        ageMinutes    = o.optNullableInt("ageMinutes"),
        pairAddress   = o.optString("pairAddress").takeIf { it.isNotBlank() },
        buys24h       = o.optNullableDouble("buys24h"),
        sells24h      = o.optNullableDouble("sells24h"),
        launchScore   = o.optNullableDouble("launchScore"),
        sourceNetwork = o.optString("sourceNetwork").ifBlank { "solana" },
    )

    // Missing, null or negative values are treated as absent.
    private fun JSONObject.optNullableInt(key: String): Int? {
        // isNull is true both for an absent key and for an explicit JSON null.
        if (isNull(key)) return null
        // A value that can't be read as an int falls back to -1 and is dropped, while 0 is kept.
        val v = optInt(key, -1)
        return v.takeIf { it >= 0 }
    }

    internal fun request(endpoint: String): JSONObject {
        // The system property zenrania.apiBaseUrl points the client at another backend.
        val url = (System.getProperty("zenrania.apiBaseUrl") ?: "https://api.backend.example/api") + endpoint
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("x-api-key", BuildConfig.API_KEY)
            connectTimeout = 15_000
            readTimeout = 20_000
        }
        val code = conn.responseCode
        // errorStream may be null, and orEmpty turns that case into an empty body.
        val body = (if (code in 200..299) conn.inputStream else conn.errorStream)?.use {
            it.bufferedReader().readText()
        }.orEmpty()
        if (code !in 200..299) {
            throw IllegalStateException("API error $code at $url: $body")
        }
        // A blank 2xx body gives an empty object, and a non-object body makes JSONObject throw.
        return if (body.isBlank()) JSONObject() else JSONObject(body)
    }
}

/**
 * Missing addresses become empty strings, missing market cap, volume and holder count become 0.0,
 * and the link is built only when a mint address exists.
 */
fun LaunchToken.toTokenDetail(): TokenDetail = TokenDetail(
    mintAddress.orEmpty(),
    pairAddress.orEmpty(),
    name,
    symbol,
    imageUri,
    null,
    null,
    null,
    null,
    mintAddress?.let { "https://dexscreener.com/solana/$it" },
    null,
    priceUsd,
    marketCap ?: 0.0,
    volume24h ?: 0.0,
    holderCount ?: 0.0,
)
