package com.zenrania.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.solana.mobilewalletadapter.clientlib.ActivityResultSender

/**
 * The app's start. The wallet's result sender is made before the activity starts, as the wallet
 * adapter asks.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val walletController = WalletController(this, ActivityResultSender(this))
        setContent { ZenraNiaApp(walletController) }
    }
}
