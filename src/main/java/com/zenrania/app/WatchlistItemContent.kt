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

class WatchlistItemContent(
    private val items: List<Any?>,
    private val onOpenToken: (SavedToken) -> Unit,
    private val context: Context,
    private val tokens: MutableState<*>,
    private val loaded: MutableState<*>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    /**
     * Runs once per visible row; index must fall within items, and the card is drawn into the
     * composer passed in.
     */
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // The cast throws if an item at this index is not a SavedToken, so the list must hold only
        // tokens.
        val token = items[index] as SavedToken
        val card: @Composable () -> Unit = {
            val cardContent = `WatchlistScreenKt$WatchlistScreen$4$1$2$2`(token, context, tokens, loaded)
            Card(
                onClick = remember(onOpenToken, token) { { onOpenToken(token) } },
                modifier = Modifier.fillMaxWidth().border(1.dp, rnBorder, RoundedCornerShape(16.dp)),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = rnCard)
            ) {
                // Passing 0 as the changed flags makes the card body treat every argument as
                // unknown and recompose in full.
                cardContent(this, currentComposer, 0)
            }
        }
        // Composable lambdas compile to (Composer, Int) -> Unit, so the card runs in the caller's composer
        @Suppress("UNCHECKED_CAST")
        (card as (Composer, Int) -> Unit)(composer, 0)
    }
}
