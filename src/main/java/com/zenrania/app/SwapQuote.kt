/*
 * Holds a swap quote's output amount as text plus optional price impact.
 */
package com.zenrania.app

data class SwapQuote(
    val outputAmount: String,
    val priceImpact: String?
)
