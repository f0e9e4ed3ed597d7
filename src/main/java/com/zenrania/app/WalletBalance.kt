/*
 * Holds a wallet's SOL amount and a token balance, both as Doubles.
 */
package com.zenrania.app

data class WalletBalance(val sol: Double, val tokenBalance: Double)
