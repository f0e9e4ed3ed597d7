/*
 * Shows a pull-to-refresh list of token launches from LaunchApiClient, keeping the list, loading,
 * refreshing and error values in remembered state. A local load function fetches in the
 * composition's coroutine scope on first composition, on pull and on retry, and the when block
 * picks a view from those values.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun LaunchesScreen(onOpenToken: (TokenDetail) -> Unit) {
  var tokens by remember { mutableStateOf<List<LaunchToken>>(emptyList()) }
  var loading by remember { mutableStateOf(true) }
  var refreshing by remember { mutableStateOf(false) }
  var error by remember { mutableStateOf<String?>(null) }
  val scope = rememberCoroutineScope()

  // A pull sets refreshing so the content stays visible under the indicator, while first load and
  // retry set loading, which replaces the content.
  fun load(isRefresh: Boolean = false) {
    scope.launch {
      if (isRefresh) {
        refreshing = true
      } else {
        loading = true
      }
      error = null

      // Tokens are deduplicated by mint address, or by symbol when it is null, matching the
      // LazyColumn key, which must be unique.
      runCatching { LaunchApiClient.getLaunches() }
        .onSuccess { tokens = it.distinctBy { t -> t.mintAddress ?: t.symbol } }
        .onFailure { error = it.message ?: "Failed to load launches" }

      // Reached after success or failure, since runCatching catches the error.
      loading = false
      refreshing = false
    }
  }

  LaunchedEffect(Unit) {
    load()
  }

  PullToRefreshBox(
    isRefreshing = refreshing,
    onRefresh = { load(isRefresh = true) },
    modifier = Modifier.fillMaxSize()
  ) {
    // Loading is checked first, so a previous error or list is hidden while it is true.
    when {
      loading -> LoadingState("Loading launches")
      error != null -> ErrorState(error!!, onRetry = { load() })
      tokens.isEmpty() -> EmptyState(
        title = "No launches yet",
        message = "New Solana token launches will appear here as they go live."
      )

      else -> LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
      ) {
        items(
          tokens,
          key = { it.mintAddress ?: it.symbol }
        ) { token ->
          LaunchCard(token, onOpenToken)
        }
      }
    }
  }
}
