package com.zenrania.app

/**
 * The wallet as the screens see it; the default is a disconnected wallet with no error.
 */
data class WalletState(
    val connected: Boolean = false,
    val publicKey: String = "",
    val accountLabel: String? = null,
    val connecting: Boolean = false,
    val disconnecting: Boolean = false,
    val error: String? = null
)
