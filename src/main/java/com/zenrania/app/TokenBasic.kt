package com.zenrania.app

/**
 * A token match from the backend's search.
 */
data class TokenBasic(
    val mintAddress: String,
    val name: String,
    val symbol: String,
    val imageUri: String?,
    val marketCap: Double,
    val volume24h: Double
)
