/*
 * Builds the app's root Compose UI under a dark Material theme and picks one of three full-screen
 * views: token detail, wallet connect, or the tabbed main shell. ZenraNiaApp holds the navigation
 * and wallet state and hands it down, with callbacks that write it back. MainShell draws the top
 * bar, the bottom navigation and the selected tab's screen. Wallet connection runs in a coroutine,
 * and its result or error replaces the shared wallet state.
 */
package com.zenrania.app

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.launch

/**
 * Root composable that owns all navigation state, so each screen only reports changes through the
 * lambdas it receives.
 */
@Composable
fun ZenraNiaApp(walletController: WalletController) {
    MaterialTheme(colorScheme = darkColorScheme(
        primary = rnPrimaryBlue, onPrimary = Color.White, primaryContainer = rnPrimaryContainer,
        onPrimaryContainer = rnText, background = rnBackground, onBackground = rnText,
        surface = rnCard, onSurface = rnText, surfaceVariant = rnInputBg,
        onSurfaceVariant = rnTextSecondary, error = rnError, outline = rnBorder,
    )) {
        Surface(color = rnBackground) {
            val scope = rememberCoroutineScope()
            // remember runs walletController.load() only on first composition, so later
            // recompositions keep the in-memory state rather than reloading it.
            var walletState by remember { mutableStateOf(walletController.load()) }
            var selectedTab by remember { mutableStateOf(MainTab.Launches) }
            var selectedToken by remember { mutableStateOf<TokenDetail?>(null) }
            var showWalletConnect by remember { mutableStateOf(false) }

            // The branch order sets priority: an open token hides the wallet-connect view, and
            // both hide the tabs. The !! is needed because delegated state cannot be smart-cast
            // after the null check.
            if (selectedToken != null) {
                TokenDetailRoute(walletState, walletController, selectedToken!!,
                    onBack = { selectedToken = null }, onWalletChanged = { walletState = it }).Content()
            } else if (showWalletConnect) {
                WalletConnectRoute(walletState) {
                    scope.launch {
                        // Marking connecting and clearing any old error before connect() suspends
                        // lets the connect screen show progress right away.
                        walletState = walletState.copy(connecting = true, error = null)
                        val result = runCatching { walletController.connect() }
                        // On failure, the whole state becomes a fresh WalletState that carries
                        // only the message, with a fallback text when the exception has none. On
                        // success, the state returned by connect() is used. Either way the connect
                        // view then closes.
                        walletState = result.exceptionOrNull()?.let {
                            WalletState(error = it.message ?: "Wallet connection failed")
                        } ?: result.getOrThrow()
                        showWalletConnect = false
                    }
                }.Content()
            } else MainShell(selectedTab, { selectedTab = it }, walletState, walletController,
                { walletState = it }, { selectedToken = it }, { showWalletConnect = true })
        }
    }
}

/**
 * Stateless shell that renders the tab given by the caller and reports tab changes through
 * onSelectTab.
 */
@Composable
fun MainShell(selectedTab: MainTab, onSelectTab: (MainTab) -> Unit, wallet: WalletState,
    walletController: WalletController, onWalletChanged: (WalletState) -> Unit,
    onOpenToken: (TokenDetail) -> Unit, onConnectWallet: () -> Unit) {
    val context = LocalContext.current
    Scaffold(topBar = {
        TopAppBar(title = { Text("ZenraNia", fontWeight = FontWeight.ExtraBold) }, actions = {
            IconButton(onClick = {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/app_profile")))
            }) { Text("ϰ", fontWeight = FontWeight.Black) }
        }, colors = TopAppBarDefaults.topAppBarColors(containerColor = rnNav))
    }, bottomBar = {
        NavigationBar(containerColor = rnNav) {
            // There is one navigation item per MainTab entry, in declaration order, so adding an
            // entry adds a bottom-bar item.
            MainTab.entries.forEach { tab ->
                NavigationBarItem(selected = selectedTab == tab, onClick = { onSelectTab(tab) },
                    icon = { Icon(tab.icon, tab.label) }, label = { Text(tab.label) })
            }
        }
    }) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // This when must stay exhaustive over MainTab. Home and Create are composable
            // functions, while the other tabs are objects rendered through Content().
            when (selectedTab) {
                MainTab.Home -> HomeScreen(onOpenToken)
                MainTab.Launches -> LaunchesTabScreen(onOpenToken).Content()
                MainTab.Trending -> TrendingTabScreen(onOpenToken).Content()
                MainTab.Search -> SearchTabScreen(onOpenToken).Content()
                MainTab.Create -> CreateScreen(wallet, walletController)
                MainTab.Watch -> WatchTabScreen(onOpenToken).Content()
                // Profile can switch the shell to the Watch tab through the callback passed as its
                // last argument.
                MainTab.Profile -> ProfileTabScreen(wallet, walletController, onWalletChanged,
                    onConnectWallet, { onSelectTab(MainTab.Watch) }).Content()
            }
        }
    }
}
