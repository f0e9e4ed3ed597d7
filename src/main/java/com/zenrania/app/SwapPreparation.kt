/*
 * Pairs a prepared swap transaction string with its optional expected output amount.
 */
package com.zenrania.app

data class SwapPreparation(
    val transaction: String,
    val expectedOutput: Double?
)
