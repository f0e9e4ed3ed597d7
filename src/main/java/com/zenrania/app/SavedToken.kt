/*
 * Holds a saved token snapshot whose market fields may be null, and converts it into a
 * TokenDetail.
 */
package com.zenrania.app

/**
 * liquidityUsd, change24h and sourceNetwork stay here only and are dropped by toTokenDetail.
 */
data class SavedToken(
    val mintAddress: String?,
    val name: String,
    val symbol: String,
    val imageUri: String?,
    val priceUsd: Double?,
    val marketCap: Double?,
    val volume24h: Double?,
    val liquidityUsd: Double?,
    val change24h: Double?,
    val holderCount: Double?,
    val sourceNetwork: String
) {
    /**
     * A null mint yields an empty tokenAddress and a null link; null marketCap, volume24h or
     * holderCount become 0.0, while priceUsd stays null.
     */
    fun toTokenDetail() = TokenDetail(
        tokenAddress = mintAddress.orEmpty(),
        pairAddress = "",
        name = name,
        ticker = symbol,
        imageUri = imageUri,
        headerUri = null,
        websites = null,
        socials = null,
        createdAt = null,
        dexScreenerUri = mintAddress?.let { "https://dexscreener.com/solana/$it" },
        priceNative = null,
        priceUsd = priceUsd,
        marketCap = marketCap ?: 0.0,
        volume24h = volume24h ?: 0.0,
        holderCount = holderCount ?: 0.0
    )
}
