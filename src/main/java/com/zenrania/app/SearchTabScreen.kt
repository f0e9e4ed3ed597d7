/*
 * Wraps SearchScreen as a tab object, forwarding the token-open callback unchanged.
 */
package com.zenrania.app

import androidx.compose.runtime.Composable

class SearchTabScreen(
    private val onOpenToken: (TokenDetail) -> Unit
) {
    @Composable
    fun Content() {
        SearchScreen(onOpenToken)
    }
}
