package com.zenrania.app

/**
 * transaction is the unsigned token-creation transaction, base64 encoded.
 */
data class CreationResponse(val transaction: String)
