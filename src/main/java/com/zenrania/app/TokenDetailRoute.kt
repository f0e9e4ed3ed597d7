package com.zenrania.app

import androidx.compose.runtime.Composable

/**
 * Binds the wallet, the token and the callbacks so Content takes no arguments.
 */
class TokenDetailRoute(
    private val walletState: WalletState,
    private val walletController: WalletController,
    private val token: TokenDetail,
    private val onBack: () -> Unit,
    private val onWalletChanged: (WalletState) -> Unit,
) {
    @Composable
    fun Content() = TokenDetailScreen(walletState, walletController, token, onBack, onWalletChanged)
}
