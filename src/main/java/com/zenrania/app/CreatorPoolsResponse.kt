package com.zenrania.app

/**
 * The pools a wallet created, with the fees it can claim; totalFees is kept as text.
 */
data class CreatorPoolsResponse(
    val pools: List<CreatorPool>,
    val totalFees: String
)

data class CreatorPool(
    val poolAddress: String,
    val baseMint: String,
    val tokenName: String?,
    val tokenSymbol: String?,
    val creatorQuoteFee: String
)
