/*
 * Renders the home feed as a pull-to-refresh grid of token cards and hands a tapped card's token
 * to the caller. HomeScreen owns the feed list plus loading, refreshing and error flags, and its
 * local load function fills them from ApiClient.getFeed inside the screen's coroutine scope. The
 * flags decide whether the screen shows the loading, error or empty state or the grid. FeedCard
 * draws one item, choosing an image source, marking video posts and summarising market figures.
 */
package com.zenrania.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch

@Composable
fun HomeScreen(onOpenToken: (TokenDetail) -> Unit) {
    // Lives only as long as this composition; nothing is persisted between visits to the screen.
    var feed by remember { mutableStateOf<List<FeedItem>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var refreshing by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Only isRefresh decides which flag turns on, so a pull keeps the grid visible under the
    // indicator while a first load or retry swaps in the full loading state.
    fun load(isRefresh: Boolean = false) {
        scope.launch {
            if (isRefresh) refreshing = true else loading = true
            error = null
            // On failure the previous feed is kept, but the error branch below still hides it
            // until a later load succeeds.
            runCatching { ApiClient.getFeed() }
                .onSuccess { feed = it }
                .onFailure { error = it.message ?: "Failed to load feed" }
            // Both flags are cleared whichever call started the load, so neither spinner can stay
            // on after success or failure.
            loading = false
            refreshing = false
        }
    }

    // Keyed on Unit, so the first fetch runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load() }

    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = { load(true) },
        modifier = Modifier.fillMaxSize()
    ) {
        // Branch order matters: loading hides everything, an error wins over an old non-empty
        // feed, and the empty message appears only after a successful fetch returns no items.
        when {
            loading -> LoadingState("Loading feed")
            // Retry uses a full load rather than a refresh, so the loading state replaces the
            // error message.
            error != null -> ErrorState(error!!) { load() }
            feed.isEmpty() -> EmptyState("No tokens found", "Create the first token from a social post.")
            else -> LazyVerticalGrid(
                columns = GridCells.Adaptive(168.dp),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Item ids act as stable keys, so they must be unique within the feed because lazy
                // grids reject duplicate keys.
                items(feed, key = { it.id }) { item ->
                    FeedCard(item = item, onOpenToken = onOpenToken)
                }
            }
        }
    }
}

@Composable
fun FeedCard(item: FeedItem, onOpenToken: (TokenDetail) -> Unit) {
    // The whole card is the tap target; the item is converted to a TokenDetail only at the moment
    // it is clicked.
    Card(
        onClick = { onOpenToken(item.toTokenDetail()) },
        modifier = Modifier.shadow(7.dp, RoundedCornerShape(8.dp)),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = darkSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp, pressedElevation = 1.dp)
    ) {
        // The 1.05 aspect ratio keeps the media area about as tall as the card is wide, whatever
        // the column width.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1.05f)
                .background(darkSurfaceHigh),
            contentAlignment = Alignment.Center
        ) {
            // Fall back from the post media to the video cover, then to the author's avatar
            val mediaUrl = item.mediaUrl ?: item.videoCoverUrl ?: item.authorAvatar
            // The elvis chain skips only nulls, so a blank but non-null mediaUrl ends the fallback
            // here and the cell stays as plain background.
            if (!mediaUrl.isNullOrBlank()) {
                AsyncImage(
                    model = mediaUrl,
                    contentDescription = item.tokenName,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            // The play badge only signals a video post; it has no click handler, so a tap still
            // reaches the card.
            if (!item.videoUrl.isNullOrBlank()) {
                Box(
                    Modifier
                        .size(52.dp)
                        .clip(CircleShape)
                        .background(Color.Black.copy(alpha = .55f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Default.PlayArrow, contentDescription = "Video", tint = Color.White)
                }
            }
        }
        Column(Modifier.padding(10.dp)) {
            Text(item.content, overflow = TextOverflow.Ellipsis, maxLines = 4)
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Avatar(item.authorAvatar, item.authorName)
                Spacer(Modifier.width(8.dp))
                // The weight lets the name column take the row width left after the avatar, so the
                // one-line name is limited to that space.
                Column(Modifier.weight(1f)) {
                    Text(item.authorName, style = MaterialTheme.typography.labelLarge, maxLines = 1)
                    Text("@${item.authorUsername}", style = MaterialTheme.typography.labelMedium, color = textMuted)
                }
            }
            Spacer(Modifier.height(10.dp))
            // Market cap and 24h volume share the currency formatter, while the holder count uses
            // the compact number formatter.
            Text(
                "MC ${formatCurrency(item.marketCap)} | Vol ${formatCurrency(item.volume24h)} | ${formatCompact(item.holderCount)} holders",
                style = MaterialTheme.typography.labelSmall,
                color = textMuted
            )
        }
    }
}
