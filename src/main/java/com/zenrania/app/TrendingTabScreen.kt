/*
 * Wraps TrendingScreen as a tab, passing the token-opening callback straight through unchanged.
 */
package com.zenrania.app

import androidx.compose.runtime.Composable

class TrendingTabScreen(private val onOpenToken: (TokenDetail) -> Unit) {
    @Composable
    fun Content() {
        TrendingScreen(onOpenToken = onOpenToken)
    }
}
