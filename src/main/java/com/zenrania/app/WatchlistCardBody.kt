package com.zenrania.app

import android.content.Context
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitLongPressOrCancellation
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

/**
 * The body of a saved token's card: its image, name, symbol, price and 24h change. A long-press
 * removes the token from the watchlist and reloads the list through tokens and loaded.
 */
class WatchlistCardBody(
    private val token: SavedToken,
    private val context: Context,
    private val tokens: MutableState<List<SavedToken>>,
    private val loaded: MutableState<Boolean>
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        val body: @Composable () -> Unit = {
            Row(
                Modifier.fillMaxWidth().pointerInput(token) {
                    awaitEachGesture {
                        val down = awaitFirstDown(requireUnconsumed = false)
                        if (awaitLongPressOrCancellation(down.id) != null) {
                            WatchlistStore.remove(context, token.mintAddress)
                            tokens.value = WatchlistStore.load(context)
                            loaded.value = true
                            // The rest of this press is used up, so the card does not open too.
                            do {
                                val event = awaitPointerEvent()
                                event.changes.forEach { it.consume() }
                            } while (event.changes.any { it.pressed })
                        }
                    }
                }.padding(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TokenSummary(token.imageUri, token.name, token.symbol, token.priceUsd, token.change24h)
            }
        }
        // Composable lambdas compile to (Composer, Int) -> Unit, so the body runs in the caller's
        // composer; it is a row of its own and needs nothing of the column scope.
        @Suppress("UNCHECKED_CAST")
        (body as (Composer, Int) -> Unit)(composer, 0)
    }
}
