/*
 * Carries a tweet's author name, author username and content text together.
 */
package com.zenrania.app

data class TweetPreview(
    val authorName: String,
    val authorUsername: String,
    val content: String
)
