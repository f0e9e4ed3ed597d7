/*
 * Wraps ProfileScreen as a tab object, forwarding the wallet state, its controller and the
 * callbacks unchanged.
 */
package com.zenrania.app

import androidx.compose.runtime.Composable

class ProfileTabScreen(
    private val wallet: WalletState,
    private val walletController: WalletController,
    private val onWalletChanged: (WalletState) -> Unit,
    private val onConnectWallet: () -> Unit,
    private val onOpenWatchlist: () -> Unit = {}
) {
    @Composable
    fun Content() {
        ProfileScreen(
            wallet = wallet,
            walletController = walletController,
            onWalletChanged = onWalletChanged,
            onConnectWallet = onConnectWallet,
            onOpenWatchlist = onOpenWatchlist
        )
    }
}
