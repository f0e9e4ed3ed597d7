/*
 * Shows a pull-to-refresh list of trending tokens from LaunchApiClient, with loading, error and
 * empty states. One local load function fetches in the composition's coroutine scope and writes
 * four remembered state holders, which the body reads to pick what to draw. The first load runs
 * once on entry; later loads come from a pull or a retry.
 */
package com.zenrania.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun TrendingScreen(onOpenToken: (TokenDetail) -> Unit) {
    val tokens = remember { mutableStateOf<List<LaunchToken>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val refreshing = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // A pull sets refreshing so the list stays under the indicator, while the first load and a
    // retry set loading, which replaces the content.
    fun load(isRefresh: Boolean = false) {
        scope.launch {
            if (isRefresh) refreshing.value = true else loading.value = true
            error.value = null
            // On failure the previous tokens are kept. On success duplicates are dropped by mint
            // address, else symbol, so two tokens with no mint and symbol "X" keep only the first.
            runCatching { LaunchApiClient.getTrending() }
                .onSuccess { tokens.value = it.distinctBy { t -> t.mintAddress ?: t.symbol } }
                .onFailure { error.value = it.message ?: "Failed to load trending" }
            // Both flags are cleared whichever way the fetch ended.
            loading.value = false
            refreshing.value = false
        }
    }

    LaunchedEffect(Unit) { load() }

    PullToRefreshBox(
        isRefreshing = refreshing.value,
        onRefresh = { load(true) },
        modifier = Modifier.fillMaxSize(),
    ) {
        // Branch order matters: a failed refresh shows the error instead of the kept tokens.
        when {
            loading.value -> LoadingState("Loading trending")
            error.value != null -> ErrorState(error.value!!, onRetry = { load() })
            tokens.value.isEmpty() -> EmptyState("Nothing trending", "Tokens moving right now on Solana will show up here.")
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keys must be unique within the list, so tokens without a mint address fall back
                // to their symbol; the load keeps one token per key.
                items(
                    tokens.value,
                    key = { it.mintAddress ?: it.symbol },
                ) { token ->
                    LaunchCard(token = token, onOpenToken = onOpenToken)
                }
            }
        }
    }
}
