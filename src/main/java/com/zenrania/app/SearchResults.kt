/*
 * Bundles search output as separate lists of matching tokens and tweets.
 */
package com.zenrania.app

data class SearchResults(
    val tokens: List<TokenBasic>,
    val tweets: List<TweetResult>
)
