/*
 * Builds the profile screen as one scrolling list: a wallet card that either asks the user to
 * connect or shows the connected account, then an expandable disclaimer, a social link button and
 * a version footer. The caller owns the wallet state. The screen only reads it, reports new states
 * through onWalletChanged and hands connecting off to onConnectWallet. A keyed effect loads the
 * SOL balance through ApiClient into three local state values, which the connected card turns into
 * one line of text. Disconnecting runs in a coroutine tied to the composition. It first publishes
 * a disconnecting state, then the state the controller returns.
 */
package com.zenrania.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Shown in the footer text as "v" followed by this value.
 */
private const val APP_VERSION = "1.0.1"
/**
 * Passed as the second argument of ApiClient.getWalletBalance on every balance fetch.
 */
private const val SOL_MINT = "So11111111111111111111111111111111111111112"
/**
 * Opened in an external viewer by the social link button.
 */
private const val X_URL = "https://x.com/example_handle"

@Composable
fun ProfileScreen(
    wallet: WalletState,
    walletController: WalletController,
    onWalletChanged: (WalletState) -> Unit,
    onConnectWallet: () -> Unit,
    onOpenWatchlist: () -> Unit = {}
) {
    // Needed for the clipboard service and for starting the view activity, both of which run
    // inside click handlers.
    val context = LocalContext.current
    // Null until a fetch succeeds, and reset to null when the wallet disconnects. The balance text
    // shows null as 0.0000.
    var solBalance by remember { mutableStateOf<Double?>(null) }
    // False only while a fetch is in flight. It starts false, so the effect's first pass always
    // settles it one way or the other.
    var balanceLoaded by remember { mutableStateOf(false) }
    // Holds the message from the last failed fetch. Only the connected path of the effect clears
    // it.
    var balanceError by remember { mutableStateOf<String?>(null) }
    // Kept with remember only, so a configuration change that recreates the composition collapses
    // the disclaimer again.
    var methodologyExpanded by remember { mutableStateOf(false) }
    // Scope of the disconnect coroutine. It is cancelled when ProfileScreen leaves the
    // composition.
    val scope = rememberCoroutineScope()

    // Refetch the SOL balance whenever the connection (or account) changes,
    // and clear it when disconnected.
    LaunchedEffect(wallet.connected, wallet.publicKey) {
        // A disconnected wallet, or one with a blank key, skips the fetch. Setting balanceLoaded
        // to true here stops the card from showing "Loading…". With a connected wallet and a blank
        // key, the text falls through to "0.0000 SOL", or to "Unavailable" if an earlier error is
        // still set.
        if (!wallet.connected || wallet.publicKey.isBlank()) {
            solBalance = null
            balanceLoaded = true
            return@LaunchedEffect
        }
        // Resetting both flags before the request makes the card show "Loading…" rather than the
        // previous account's figure or error while the new key loads.
        balanceLoaded = false
        balanceError = null
        // runCatching turns a thrown request error into a Result, so a failure becomes error text
        // rather than a crash.
        runCatching { ApiClient.getWalletBalance(wallet.publicKey, SOL_MINT) }
            .onSuccess { solBalance = it.sol }
            .onFailure {
                // runCatching also catches the cancellation raised when a key change restarts this
                // effect. Rethrowing it ends the old run without marking the balance loaded or
                // storing an error for an account that is no longer shown.
                if (it is CancellationException) throw it
                // An exception with no message still yields readable text, and any non-null error
                // shows as "Unavailable".
                balanceError = it.message ?: "Failed to load balance"
            }
        // Runs after both success and failure, so the loading text always clears once the request
        // settles.
        balanceLoaded = true
    }

    // Each section below is its own item, spaced 14dp apart inside 16dp padding.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {

        }

        // Wallet section
        if (!wallet.connected) {
            // Shown only while wallet.connected is false. Its only action is the caller's
            // onConnectWallet, so this screen never changes connection state on this path.
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = rnCard),
                    border = androidx.compose.foundation.BorderStroke(1.dp, rnBorder)
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(
                            modifier = Modifier
                                .size(64.dp)
                                .clip(CircleShape)
                                .background(rnInputBg),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                Icons.Default.AccountBalanceWallet,
                                contentDescription = null,
                                modifier = Modifier.size(32.dp),
                                tint = rnPrimaryBlue
                            )
                        }
                        Spacer(Modifier.height(12.dp))
                        Text(
                            "Connect your wallet",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                            color = rnText
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "Connect a Solana Mobile wallet to view your SOL balance and trade tokens.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = rnTextSecondary
                        )
                        Spacer(Modifier.height(16.dp))
                        // The fully qualified name calls Material 3's Button directly, which no
                        // import covers.
                        androidx.compose.material3.Button(
                            onClick = onConnectWallet,
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp)
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.ic_flash),
                                contentDescription = null,
                                modifier = Modifier.size(18.dp)
                            )
                            Spacer(Modifier.width(8.dp))
                            Text("Connect Wallet", fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        } else {
            // Connected path: the address, optional label, balance, watchlist and disconnect
            // controls all read the wallet passed into this composition.
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = rnCard),
                    border = androidx.compose.foundation.BorderStroke(1.dp, rnBorder)
                ) {
                    Column(Modifier.padding(16.dp)) {
                        Text("Wallet", style = MaterialTheme.typography.labelMedium, color = rnTextSecondary)
                        Spacer(Modifier.height(6.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The weight lets the address take the row's free width, which keeps
                            // the copy icon pinned to the right edge.
                            Text(
                                shortAddress(wallet.publicKey),
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold,
                                color = rnText,
                                modifier = Modifier.weight(1f)
                            )
                            // Copies the full public key rather than the shortened text shown. If
                            // the clipboard service is unavailable the safe call does nothing.
                            IconButton(onClick = {
                                context
                                    .getSystemService(ClipboardManager::class.java)
                                    ?.setPrimaryClip(ClipData.newPlainText("wallet", wallet.publicKey))
                            }) {
                                Icon(Icons.Default.ContentCopy, contentDescription = "Copy", tint = rnText, modifier = Modifier.size(18.dp))
                            }
                        }
                        // Only a non-null, non-blank label is shown. It adds its own 8dp spacer on
                        // top of the 12dp below.
                        wallet.accountLabel?.takeIf { it.isNotBlank() }?.let {
                            Text(it, style = MaterialTheme.typography.bodyMedium, color = rnTextSecondary)
                            Spacer(Modifier.height(8.dp))
                        }
                        Spacer(Modifier.height(12.dp))
                        Text("SOL Balance", style = MaterialTheme.typography.labelMedium, color = rnTextSecondary)
                        Spacer(Modifier.height(2.dp))
                        // Checks run in order: loading wins over a stale error, and an error wins
                        // over any stored balance. Otherwise the value is formatted to four
                        // decimals with the default locale, so 1.23456 becomes "1.2346 SOL" (with
                        // a comma separator in some locales) and null becomes "0.0000 SOL".
                        val balanceText = when {
                            !balanceLoaded -> "Loading…"
                            balanceError != null  -> "Unavailable"
                            else -> "%.4f SOL".format(solBalance ?: 0.0)
                        }
                        Text(
                            balanceText,
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold,
                            color = rnSuccess
                        )
                        Spacer(Modifier.height(16.dp))
                        // onOpenWatchlist defaults to a no-op, so this button does nothing unless
                        // the caller supplies a handler.
                        OutlinedButton(onClick = onOpenWatchlist, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp)) {
                            Icon(Icons.Default.Bookmark, contentDescription = null, tint = rnPrimaryBlue, modifier = Modifier.size(16.dp))
                            Spacer(Modifier.width(8.dp))
                            Text("My Watchlist", color = rnPrimaryBlue, fontWeight = FontWeight.SemiBold)
                        }
                        Spacer(Modifier.height(8.dp))
                        // The copy is built from the wallet captured when this composition ran.
                        // The first callback shows the disconnect in progress and clears any old
                        // error. The controller's result then replaces it, and that new state
                        // flows back into the balance effect's keys.
                        OutlinedButton(
                            onClick = {
                                scope.launch {
                                    // Mark the wallet as disconnecting before the controller finishes.
                                    onWalletChanged(wallet.copy(disconnecting = true, error = null))
                                    onWalletChanged(walletController.disconnect())
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp)
                        ) {
                            Icon(Icons.Default.LinkOff, null, tint = rnText, modifier = Modifier.size(16.dp))
                            Spacer(Modifier.width(8.dp))
                            Text("Disconnect Wallet", color = rnText, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }

        // Methodology card
        item {
            // The whole card is the click target, and each tap flips methodologyExpanded.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { methodologyExpanded = !methodologyExpanded },
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = rnCard),
                border = androidx.compose.foundation.BorderStroke(1.dp, rnBorder)
            ) {
                Column(Modifier.padding(16.dp)) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "Methodology & Disclaimer",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                            color = rnText,
                            modifier = Modifier.weight(1f)
                        )
                        // The arrow reflects the same flag that controls whether the text below is
                        // composed.
                        Text(if (methodologyExpanded) "▲" else "▼", color = rnTextSecondary)
                    }
                    // The disclaimer text is left out of the composition entirely while collapsed,
                    // not just hidden.
                    if (methodologyExpanded) {
                        Spacer(Modifier.height(10.dp))
                        Text(
                            "ZenraNia surfaces the newest and trending Solana tokens using public market data " +
                                "from GeckoTerminal and DexScreener, with non-custodial trading powered by Jupiter " +
                                "via your own Solana Mobile wallet. Prices, liquidity, volume, age, and change " +
                                "figures are snapshots and may be delayed or incomplete. Token logos and metadata " +
                                "come from third-party sources and are not verified by ZenraNia. This is not " +
                                "financial advice. Always do your own research and never trade more than you can " +
                                "afford to lose. Trading crypto tokens carries significant risk, including total loss.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = rnTextSecondary
                        )
                    }
                }
            }
        }

        // Social link
        item {
            // Fires an implicit ACTION_VIEW intent for X_URL, so the system chooses which app
            // opens it.
            OutlinedButton(
                onClick = {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(X_URL)))
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp)
            ) {
                Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null, tint = rnText, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(8.dp))
                Text("@example_handle on X", color = rnText, fontWeight = FontWeight.SemiBold)
            }
        }

        // Footer
        item {
            // The footer is the list's last item, centred across the full width.
            Text(
                "ZenraNia v$APP_VERSION",
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.labelSmall,
                color = rnTextSecondary,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center
            )
        }
    }
}
