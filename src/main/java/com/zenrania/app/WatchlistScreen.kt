package com.zenrania.app

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * WatchlistScreen shows tokens the user saved for later, loaded from WatchlistStore.
 * Tapping a row opens its TokenDetail; long-pressing removes it from the watchlist.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun WatchlistScreen(onOpenToken: (TokenDetail) -> Unit) {
    val context = LocalContext.current
    val tokens = remember { mutableStateOf<List<SavedToken>>(emptyList()) }
    val loaded = remember { mutableStateOf(false) }

    // Reloads the saved tokens and marks the list as loaded.
    fun refresh() {
        // Both values live in remembered state, so assigning them triggers recomposition with the
        // new list.
        tokens.value = WatchlistStore.load(context)
        loaded.value = true
    }

    // The Unit key runs the load once when the screen enters composition, not on every
    // recomposition. Later changes arrive only through refresh().
    LaunchedEffect(Unit) {
        refresh()
    }

    // Until the first load finishes, the loading state is shown instead of the empty state, so an
    // unloaded list is never mistaken for an empty watchlist.
    if (!loaded.value) {
        LoadingState("Loading watchlist")
        return
    }
    if (tokens.value.isEmpty()) {
        EmptyState(
            title = "Your watchlist is empty",
            message = "Tap the bookmark on any token to save it here for later. No account needed.",
        )
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The header is a list item, so it scrolls with the rows and is skipped when the list is
        // empty.
        item {
            Column {
                Text(
                    "Watchlist",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    "Saved on this device. Tap to open, long-press to remove.",
                    color = Color(0xFFAEB7C2),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        // Rows are keyed by mint address, falling back to symbol when it is null, so two saved
        // tokens with the same key would clash. Long-press removes by mint address alone, then
        // reloads the whole list from the store.
        // The long-press lives in the card body (WatchlistItemContent's card), which reloads tokens
        // and loaded itself.
        val rows = tokens.value
        @Suppress("UNCHECKED_CAST")
        items(
            rows.size,
            key = WatchlistItemKey({ (it as SavedToken).mintAddress ?: it.symbol }, rows) as (Int) -> Any,
            contentType = WatchlistItemContentType(WatchlistDefaultContentType, rows),
        ) { index ->
            WatchlistItemContent(rows, { onOpenToken(it.toTokenDetail()) }, context, tokens, loaded)
                .invoke(this, index, currentComposer, 0)
        }
    }
}
