/*
 * Renders one watchlist row for a lazy list, taking the item's index. It looks up the saved token,
 * builds its card body, and draws it inside a bordered, rounded, clickable card that opens that
 * token. The card runs in the composer the list passes in.
 */
package com.zenrania.app

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Hands the tokens and loaded state holders to the card body as they are.
 */
class WatchlistItemContent(
    private val items: List<SavedToken>,
    private val onOpenToken: (SavedToken) -> Unit,
    private val context: Context,
    private val tokens: MutableState<List<SavedToken>>,
    private val loaded: MutableState<Boolean>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // The index comes from the lazy list, and one outside items throws.
        val token = items[index]
        // The click handler is remembered per onOpenToken and token, so recomposition reuses it
        // until either changes.
        val card: @Composable () -> Unit = {
            val cardContent = WatchlistCardBody(token, context, tokens, loaded)
            Card(
                onClick = remember(onOpenToken, token) { { onOpenToken(token) } },
                modifier = Modifier.fillMaxWidth().border(1.dp, rnBorder, RoundedCornerShape(16.dp)),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = rnCard)
            ) {
                // Passes the card's column scope, with 0 as the changed flags.
                cardContent(this, currentComposer, 0)
            }
        }
        // Composable lambdas compile to (Composer, Int) -> Unit, so the card runs in the caller's composer
        @Suppress("UNCHECKED_CAST")
        (card as (Composer, Int) -> Unit)(composer, 0)
    }
}
