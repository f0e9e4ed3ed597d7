package com.zenrania.app

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * A token's figures, its recent trades and the trade panel. Trading needs a connected wallet; the
 * panel offers Connect otherwise and hands the new state to onWalletChanged.
 */
@Composable
fun TokenDetailScreen(
    wallet: WalletState,
    walletController: WalletController,
    token: TokenDetail,
    onBack: () -> Unit,
    onWalletChanged: (WalletState) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var trades by remember { mutableStateOf<List<Trade>?>(null) }
    var tradesError by remember { mutableStateOf<String?>(null) }
    var buying by remember { mutableStateOf(true) }
    var amount by remember { mutableStateOf("") }
    var quote by remember { mutableStateOf<SwapQuote?>(null) }
    var balance by remember { mutableStateOf<WalletBalance?>(null) }
    var submitting by remember { mutableStateOf(false) }
    var tradeMessage by remember { mutableStateOf<TradeMessage?>(null) }
    // Bumped after each trade so the balances load again.
    var balanceVersion by remember { mutableIntStateOf(0) }
    // Blank, unreadable, zero or negative amounts read as null: nothing is quoted or submitted.
    val parsedAmount = amount.trim().toDoubleOrNull()?.takeIf { it > 0 }
    val type = if (buying) "buy" else "sell"

    LaunchedEffect(token.tokenAddress) {
        runCatching { ApiClient.getRecentTrades(token.tokenAddress, 20) }
            .onSuccess { trades = it }
            .onFailure { tradesError = it.message ?: "Failed to load trades" }
    }
    LaunchedEffect(wallet.connected, wallet.publicKey, balanceVersion) {
        balance = if (!wallet.connected) null
        else runCatching { ApiClient.getWalletBalance(wallet.publicKey, token.tokenAddress) }
            .onFailure { if (it is CancellationException) throw it }.getOrNull()
    }
    LaunchedEffect(parsedAmount, type) {
        quote = null
        // A request cut short by a newer amount writes nothing, so it cannot clear the newer quote.
        if (parsedAmount != null) quote = runCatching { ApiClient.getSwapQuote(token.tokenAddress, type, parsedAmount) }
            .onFailure { if (it is CancellationException) throw it }.getOrNull()
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = rnText)
                }
                Avatar(token.imageUri, token.name)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(token.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = rnText)
                    Text(token.ticker, color = rnTextSecondary)
                }
            }
        }
        item {
            DetailCard {
                Text(formatCurrency(token.priceUsd), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = rnText)
                Spacer(Modifier.height(8.dp))
                Figure("Market cap", formatCurrency(token.marketCap))
                Figure("24h volume", formatCurrency(token.volume24h))
                Figure("Holders", formatCompact(token.holderCount))
                token.dexScreenerUri?.let { uri ->
                    Spacer(Modifier.height(8.dp))
                    OutlinedButton(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri))) }) {
                        Text("View on DexScreener", color = rnPrimaryBlue)
                    }
                }
            }
        }
        item {
            DetailCard {
                Text("Trade", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = rnText)
                Spacer(Modifier.height(8.dp))
                if (!wallet.connected) {
                    Text("Connect a wallet to trade ${token.ticker}.", color = rnTextSecondary)
                    wallet.error?.let { Text(it, color = rnError, style = MaterialTheme.typography.bodySmall) }
                    Spacer(Modifier.height(8.dp))
                    Button(
                        onClick = {
                            scope.launch {
                                onWalletChanged(wallet.copy(connecting = true, error = null))
                                onWalletChanged(runCatching { walletController.connect() }
                                    .getOrElse { WalletState(error = it.message ?: "Wallet connection failed") })
                            }
                        },
                        enabled = !wallet.connecting,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text(if (wallet.connecting) "Connecting" else "Connect") }
                    return@DetailCard
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selected = buying, onClick = { buying = true; tradeMessage = null }, label = { Text("Buy") })
                    FilterChip(selected = !buying, onClick = { buying = false; tradeMessage = null }, label = { Text("Sell") })
                }
                Figure("SOL balance", balance?.let { String.format(Locale.US, "%.4f", it.sol) } ?: "—")
                Figure("${token.ticker} balance", balance?.let { formatCompact(it.tokenBalance) } ?: "—")
                OutlinedTextField(
                    value = amount,
                    onValueChange = { amount = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(if (buying) "Amount (SOL)" else "Amount (${token.ticker})") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
                quote?.let {
                    Figure("You receive ≈", "${it.outputAmount} ${if (buying) token.ticker else "SOL"}")
                    it.priceImpact?.let { impact -> Figure("Price impact", "$impact%") }
                }
                Spacer(Modifier.height(8.dp))
                Button(
                    onClick = {
                        val tradeAmount = parsedAmount ?: return@Button
                        val action = if (buying) "Buy" else "Sell"
                        scope.launch {
                            submitting = true
                            tradeMessage = runCatching {
                                val prepared = if (buying) ApiClient.prepareBuy(wallet.publicKey, tradeAmount, token.tokenAddress)
                                else ApiClient.prepareSell(wallet.publicKey, tradeAmount, token.tokenAddress)
                                walletController.signAndSendTransaction(decodeTransactionBytes(prepared.transaction))
                            }.fold(
                                { TradeMessage(true, "$action submitted", "Signature: $it") },
                                { TradeMessage(false, "$action failed", it.message ?: "Trade failed") }
                            )
                            submitting = false
                            balanceVersion++
                        }
                    },
                    enabled = parsedAmount != null && !submitting,
                    modifier = Modifier.fillMaxWidth()
                ) { Text(if (submitting) "Submitting" else if (buying) "Buy ${token.ticker}" else "Sell ${token.ticker}") }
                tradeMessage?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it.title, fontWeight = FontWeight.SemiBold, color = if (it.success) rnSuccess else rnError)
                    Text(it.message, color = rnTextSecondary, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        item { Text("Recent trades", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = rnText) }
        val loaded = trades
        when {
            tradesError != null -> item { Text(tradesError!!, color = rnError, style = MaterialTheme.typography.bodySmall) }
            loaded == null -> item { Text("Loading trades", color = rnTextSecondary) }
            loaded.isEmpty() -> item { Text("No trades yet", color = rnTextSecondary) }
            else -> items(loaded) { trade ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        trade.type.uppercase(),
                        color = if (trade.type.equals("sell", true)) rnError else rnSuccess,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.width(52.dp)
                    )
                    Text("${formatCompact(trade.amount)} @ ${formatCurrency(trade.price)}", color = rnText, modifier = Modifier.weight(1f))
                    Text(trade.time, color = rnTextSecondary, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

@Composable
private fun DetailCard(content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = rnCard),
        border = BorderStroke(1.dp, rnBorder)
    ) { Column(Modifier.padding(16.dp)) { content() } }
}

@Composable
private fun Figure(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, color = rnTextSecondary, modifier = Modifier.weight(1f))
        Text(value, color = rnText, fontWeight = FontWeight.SemiBold)
    }
}
