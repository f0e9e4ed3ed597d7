package com.zenrania.app

import androidx.compose.runtime.Composable

/**
 * Holds only the token-open callback and forwards it to WatchlistScreen unchanged.
 */
class WatchTabScreen(
    private val onOpenToken: (TokenDetail) -> Unit
) {
    @Composable
    fun Content() {
        WatchlistScreen(onOpenToken)
    }
}
