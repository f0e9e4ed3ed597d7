package com.zenrania.app

/**
 * transaction and error are null when the reply leaves them blank.
 */
data class ClaimFeeResponse(
    val success: Boolean,
    val transaction: String?,
    val error: String?
)
