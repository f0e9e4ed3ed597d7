/*
 * Shows a centered onboarding screen with a wallet icon, a welcome message and a full-width
 * connect button. It reads only two fields of WalletState: `connecting` and `error`. The
 * composable keeps no state of its own, so the caller must pass a new walletState for the button
 * label, enabled flag and error line to change. Tapping the button calls onConnect.
 */
package com.zenrania.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun WalletConnectScreen(walletState: WalletState, onConnect: () -> Unit) {
    // The column fills the screen inside 24dp padding and centers its children on both axes, so
    // the whole group sits mid-screen at any height.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The box is clipped to a circle before the background is drawn, so the fill is round. The
        // 44dp icon takes half of the 88dp box.
        Box(
            modifier = Modifier
                .size(88.dp)
                .clip(CircleShape)
                .background(darkSurfaceHigh),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Default.AccountBalanceWallet,
                contentDescription = null,
                tint = accentBlue,
                modifier = Modifier.size(44.dp),
            )
        }
        Spacer(Modifier.height(24.dp))
        Text("Welcome to ZenraNia", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        Text(
            "See what's launching on Solana — and trade it in two taps. Connect your Solana Mobile wallet to get started.",
            style = MaterialTheme.typography.bodyLarge,
            color = textMuted,
        )
        Spacer(Modifier.height(28.dp))
        // The button is disabled while `connecting` is true, so onConnect is not called again
        // during a pending attempt. Its label switches to "Connecting" at the same time.
        Button(
            onClick = onConnect,
            enabled = !walletState.connecting,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (walletState.connecting) "Connecting" else "Connect Wallet") }
        // The spacer and the error text are both inside the let block, so no gap is left when
        // `error` is null.
        walletState.error?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}
