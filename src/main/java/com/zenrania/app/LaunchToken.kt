/*
 * Immutable token record that LaunchApiClient.parseToken fills; a null field means the backend
 * sent no usable value, while name, symbol and sourceNetwork always hold a fallback.
 */
package com.zenrania.app

data class LaunchToken(
    val mintAddress: String?,
    val name: String,
    val symbol: String,
    val imageUri: String?,
    val priceUsd: Double?,
    val priceSol: Double?,
    val marketCap: Double?,
    val volume24h: Double?,
    val liquidityUsd: Double?,
    val change24h: Double?,
    val holderCount: Double?,
    val fdv: Double?,
    val ageMinutes: Int?,
    val pairAddress: String?,
    val buys24h: Double?,
    val sells24h: Double?,
    val launchScore: Double?,
    val sourceNetwork: String,
)
