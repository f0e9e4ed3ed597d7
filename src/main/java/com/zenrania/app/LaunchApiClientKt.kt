@file:JvmName("LaunchApiClientKt")

package com.zenrania.app

/**
 * Missing addresses become "" and missing totals become 0.0, while priceUsd stays null.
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
