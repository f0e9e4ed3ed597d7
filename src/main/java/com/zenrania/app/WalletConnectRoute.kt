/*
 * Renders WalletConnectScreen with the wallet state and connect callback given at construction.
 */
package com.zenrania.app

import androidx.compose.runtime.Composable

class WalletConnectRoute(
    private val walletState: WalletState,
    private val onConnect: () -> Unit,
) {
    @Composable
    fun Content() = WalletConnectScreen(walletState, onConnect)
}
