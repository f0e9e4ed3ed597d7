/*
 * Pairs a tweet's id and content with a hasToken flag.
 */
package com.zenrania.app

data class TweetResult(
    val id: String,
    val content: String,
    val hasToken: Boolean
)
