package com.zenrania.app

/**
 * A social post with the token made from it. Token fields fall back to parseFeedItem's defaults
 * when the post carries no token.
 */
data class FeedItem(
    val id: String,
    val authorName: String,
    val authorUsername: String,
    val authorAvatar: String?,
    val content: String,
    val mediaUrl: String?,
    val videoUrl: String?,
    val videoCoverUrl: String?,
    val sourceUrl: String?,
    val tokenAddress: String,
    val tokenName: String,
    val tokenSymbol: String,
    val tokenImage: String?,
    val price: Double?,
    val marketCap: Double,
    val volume24h: Double,
    val holderCount: Double
) {
    /**
     * Like LaunchToken's: a blank mint gives no DexScreener link, and pairAddress is always empty.
     */
    fun toTokenDetail() = TokenDetail(
        tokenAddress = tokenAddress,
        pairAddress = "",
        name = tokenName,
        ticker = tokenSymbol,
        imageUri = tokenImage,
        headerUri = null,
        websites = null,
        socials = null,
        createdAt = null,
        dexScreenerUri = tokenAddress.takeIf { it.isNotBlank() }?.let { "https://dexscreener.com/solana/$it" },
        priceNative = null,
        priceUsd = price,
        marketCap = marketCap,
        volume24h = volume24h,
        holderCount = holderCount
    )
}
