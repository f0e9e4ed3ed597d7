/*
 * Holds a trade outcome as a success flag with title and message text.
 */
package com.zenrania.app

data class TradeMessage(
    val success: Boolean,
    val title: String,
    val message: String
)
