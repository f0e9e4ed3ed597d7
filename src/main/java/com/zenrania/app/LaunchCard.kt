package com.zenrania.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * One token of a list: a tap opens its detail, the bookmark saves it to or removes it from the
 * watchlist.
 */
@Composable
fun LaunchCard(token: LaunchToken, onOpenToken: (TokenDetail) -> Unit) {
    val context = LocalContext.current
    var saved by remember(token.mintAddress) { mutableStateOf(WatchlistStore.isSaved(context, token.mintAddress)) }
    Card(
        onClick = { onOpenToken(token.toTokenDetail()) },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = rnCard),
        border = BorderStroke(1.dp, rnBorder)
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TokenSummary(token.imageUri, token.name, token.symbol, token.priceUsd, token.change24h)
                IconButton(onClick = {
                    if (saved) WatchlistStore.remove(context, token.mintAddress) else WatchlistStore.add(context, token)
                    saved = WatchlistStore.isSaved(context, token.mintAddress)
                }) {
                    Icon(
                        if (saved) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder,
                        contentDescription = if (saved) "Remove from watchlist" else "Save to watchlist",
                        tint = if (saved) rnPrimaryBlue else rnTextSecondary
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            Text(
                "MC ${formatCurrency(token.marketCap)} | Vol ${formatCurrency(token.volume24h)} | Liq ${formatCurrency(token.liquidityUsd)}",
                color = rnTextSecondary,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * A token's picture, name and symbol, then its USD price with the 24h change under it, green when
 * it rose and red when it fell.
 */
@Composable
fun RowScope.TokenSummary(imageUri: String?, name: String, symbol: String, priceUsd: Double?, change24h: Double?) {
    Avatar(imageUri, name)
    Spacer(Modifier.width(10.dp))
    Column(Modifier.weight(1f)) {
        Text(name, color = rnText, fontWeight = FontWeight.SemiBold, maxLines = 1)
        Text(symbol, color = rnTextSecondary, style = MaterialTheme.typography.labelMedium)
    }
    Column(horizontalAlignment = Alignment.End) {
        Text(formatCurrency(priceUsd), color = rnText, fontWeight = FontWeight.SemiBold)
        change24h?.let {
            Text(
                String.format(java.util.Locale.US, "%+.2f%%", it),
                color = if (it >= 0) rnSuccess else rnError,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}
