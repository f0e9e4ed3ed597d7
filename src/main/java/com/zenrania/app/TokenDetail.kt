package com.zenrania.app

/**
 * What every list hands to the token detail route. Addresses are "" when unknown; priceUsd may be
 * null while market cap, volume and holder count read 0.0 when missing.
 */
data class TokenDetail(
    val tokenAddress: String,
    val pairAddress: String,
    val name: String,
    val ticker: String,
    val imageUri: String?,
    val headerUri: String?,
    val websites: List<String>?,
    val socials: List<String>?,
    val createdAt: String?,
    val dexScreenerUri: String?,
    val priceNative: Double?,
    val priceUsd: Double?,
    val marketCap: Double,
    val volume24h: Double,
    val holderCount: Double
)
