/*
 * Keeps a watchlist of tokens as one JSON array string in private shared preferences under a fixed
 * key. Each read parses the whole array again, and add and remove each load the full list, change
 * it in memory, then rewrite the whole string through save. Nothing is cached between calls, so
 * every call sees whatever the last write left.
 */
package com.zenrania.app

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

private const val WATCH_KEY = "tokens"
private const val WATCH_PREFS = "zenrania_watchlist"

object WatchlistStore {
    fun load(context: Context): List<SavedToken> {
        val raw = context.getSharedPreferences(WATCH_PREFS, Context.MODE_PRIVATE).getString(WATCH_KEY, null) ?: return emptyList()
        // Stored text that is not a valid JSON array gives an empty list instead of an exception,
        // so a later add replaces it.
        val array = runCatching { JSONArray(raw) }.getOrElse { return emptyList() }
        return buildList {
            for (index in 0 until array.length()) {
                // Array entries that are not objects are skipped without notice.
                val item = array.optJSONObject(index) ?: continue
                // Blank mint and image strings come back as null and a blank network becomes
                // "solana", reversing the empty strings save writes for nulls.
                add(
                    SavedToken(
                        mintAddress = item.optString("mintAddress").ifBlank { null },
                        name = item.optString("name", "Unknown"),
                        symbol = item.optString("symbol", "UNKNOWN"),
                        imageUri = item.optString("imageUri").ifBlank { null },
                        priceUsd = item.optNullableDouble("priceUsd"),
                        marketCap = item.optNullableDouble("marketCap"),
                        volume24h = item.optNullableDouble("volume24h"),
                        liquidityUsd = item.optNullableDouble("liquidityUsd"),
                        change24h = item.optNullableDouble("change24h"),
                        holderCount = item.optNullableDouble("holderCount"),
                        sourceNetwork = item.optString("sourceNetwork").ifBlank { "solana" }
                    )
                )
            }
        }
    }

    fun isSaved(context: Context, mint: String?): Boolean {
        // A null mint never counts as saved, even if entries without a mint exist.
        if (mint == null) return false
        return load(context).any { it.mintAddress == mint }
    }

    fun add(context: Context, token: LaunchToken) {
        val current = load(context).toMutableList()
        // Tokens are matched by mint, so a second add of the same mint does nothing, and a token
        // with a null mint is dropped once any saved entry also lacks one.
        if (current.any { it.mintAddress == token.mintAddress }) return
        current += SavedToken(
            mintAddress = token.mintAddress,
            name = token.name,
            symbol = token.symbol,
            imageUri = token.imageUri,
            priceUsd = token.priceUsd,
            marketCap = token.marketCap,
            volume24h = token.volume24h,
            liquidityUsd = token.liquidityUsd,
            change24h = token.change24h,
            holderCount = token.holderCount,
            sourceNetwork = token.sourceNetwork
        )
        save(context, current)
    }

    fun remove(context: Context, mint: String?) {
        if (mint == null) return
        // Every entry with this mint is removed, so duplicates in stored data go too.
        save(context, load(context).filterNot { it.mintAddress == mint })
    }

    private fun save(context: Context, tokens: List<SavedToken>) {
        val array = JSONArray()
        tokens.forEach { token ->
            array.put(JSONObject().apply {
                // Null text fields are written as empty strings, while null numbers are written as
                // JSON null.
                put("mintAddress", token.mintAddress ?: "")
                put("name", token.name)
                put("symbol", token.symbol)
                put("imageUri", token.imageUri ?: "")
                put("priceUsd", token.priceUsd ?: JSONObject.NULL)
                put("marketCap", token.marketCap ?: JSONObject.NULL)
                put("volume24h", token.volume24h ?: JSONObject.NULL)
                put("liquidityUsd", token.liquidityUsd ?: JSONObject.NULL)
                put("change24h", token.change24h ?: JSONObject.NULL)
                put("holderCount", token.holderCount ?: JSONObject.NULL)
                put("sourceNetwork", token.sourceNetwork)
            })
        }
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate load already sees the new list.
        context.getSharedPreferences(WATCH_PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(WATCH_KEY, array.toString())
            .apply()
    }
}
