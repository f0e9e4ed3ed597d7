/*
 * Shows a token search screen that filters a locally held feed of launch and trending tokens by
 * the typed query. The feed is fetched on demand, either when the query reaches two trimmed
 * characters or when the search button is pressed. Once a fetch succeeds, no further fetch is
 * made. Matching runs in memory on each recomposition. The remembered state variables decide
 * whether the loading, error, prompt, no-results or list view is shown.
 */
package com.zenrania.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun SearchScreen(
    onOpenToken: (TokenDetail) -> Unit,
) {
    var query by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var feed by remember { mutableStateOf<List<LaunchToken>>(emptyList()) }
    var feedLoaded by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Recomputed on every recomposition. The query is trimmed and lowercased, then matched as a
    // substring against the name, symbol or mint address. For example, "  SOL " becomes "sol" and
    // matches symbol "SOL". A blank query yields no results.
    val results = run {
        val q = query.trim().lowercase()
        if (q.isBlank()) emptyList() else feed.filter { token ->
            token.name.lowercase().contains(q) || token.symbol.lowercase().contains(q) || (token.mintAddress?.lowercase()?.contains(q) == true)
        }
    }

    // Loads launches and trending tokens once, deduplicated by mint address (or symbol).
    fun ensureFeed() {
        // This guard skips the fetch while one is in flight or after a success. A failure leaves
        // feedLoaded false, so a later call fetches again.
        if (!feedLoaded && !loading) {
            scope.launch {
                loading = true
                error = null
                runCatching {
                    // The two calls run one after the other. If either throws, runCatching catches
                    // it and neither list is kept.
                    val launches = LaunchApiClient.getLaunches()
                    val trending = LaunchApiClient.getTrending()
                    (launches + trending).distinctBy { it.mintAddress ?: it.symbol }
                }.onSuccess {
                    feed = it
                    feedLoaded = true
                }.onFailure {
                    // Clearing this requires another fetch, which resets it to null before
                    // retrying.
                    error = it.message ?: "Search failed"
                }
                // Reset after both success and failure so the guard allows later calls.
                loading = false
            }
        }
    }

    // Only triggers loading, since filtering already happens through results.
    fun runSearch() {
        ensureFeed()
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The fetch starts at two trimmed characters, so "a" does not trigger it but "ab"
            // does.
            OutlinedTextField(
                value = query,
                onValueChange = {
                    query = it
                    if (it.trim().length >= 2) ensureFeed()
                },
                modifier = Modifier.weight(1f),
                label = { Text("Search name, symbol, or mint") },
                leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
                singleLine = true,
                trailingIcon = {
                    if (query.isNotBlank()) {
                        // Only the query is cleared and the loaded feed is kept, so a new search
                        // does not refetch.
                        IconButton(onClick = { query = "" }) {
                            Icon(Icons.Outlined.Close, contentDescription = "Clear")
                        }
                    }
                },
            )
            Spacer(Modifier.width(8.dp))
            Button(onClick = { runSearch() }) {
                Icon(Icons.Outlined.Search, contentDescription = "Go")
            }
        }

        when {
            // Branch order gives loading and error priority. A non-blank query with no feed loaded
            // and no error matches no branch, leaving the area below the row empty.
            loading -> LoadingState("Searching")
            error != null -> ErrorState(error!!) { runSearch() }
            query.isBlank() -> EmptyState("Search tokens", "Type a token name, symbol, or mint address to search across the latest Solana launches and trending tokens.")
            feedLoaded && results.isEmpty() -> EmptyState("No results found", "No tokens match \"$query\". Try a different name, symbol, or mint.")
            results.isNotEmpty() -> LazyColumn(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The key matches the distinctBy key used when building the feed, so keys are
                // unique within results.
                items(results, key = { it.mintAddress ?: it.symbol }) { token ->
                    LaunchCard(token, onOpenToken = onOpenToken)
                }
            }
        }
    }
}
