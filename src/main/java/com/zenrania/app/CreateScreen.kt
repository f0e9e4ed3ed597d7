/*
 * Compose screen for creating a token from a post: the user pastes a post URL, fetches a preview
 * through ApiClient.parseTweet, then enters an initial buy in SOL and submits. On submit,
 * ApiClient.createTokenFromTwitter returns an unsigned transaction, which is decoded and handed to
 * walletController for signing and sending. Both buttons share one loading flag, so neither can
 * start while a request is running. The preview has to be fetched first, because the amount field
 * and the create button only appear once a preview exists. Outcomes and errors are reported
 * through a single message line at the bottom.
 */
package com.zenrania.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun CreateScreen(
    wallet: WalletState,
    walletController: WalletController,
) {
    // url and amount use rememberSaveable, so they survive configuration changes; loading, tweet
    // and message use plain remember and reset when the screen is recreated.
    var url by rememberSaveable { mutableStateOf("") }
    var amount by rememberSaveable { mutableStateOf("0.1") }
    var loading by remember { mutableStateOf(false) }
    var tweet by remember { mutableStateOf<TweetPreview?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            Text("Create a Token", fontWeight = FontWeight.Bold)
        }
        item {
            OutlinedTextField(
                value = url,
                onValueChange = { url = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Post URL") },
                singleLine = true,
            )
        }
        item {
            Button(
                onClick = {
                    scope.launch {
                        loading = true
                        message = null
                        // A failed fetch leaves tweet unchanged, so an earlier preview and its
                        // create button stay on screen.
                        runCatching { ApiClient.parseTweet(url) }
                            .onSuccess { tweet = it }
                            .onFailure { message = it.message ?: "Failed to fetch post" }
                        loading = false
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !loading && url.isNotBlank(),
            ) {
                Text(if (loading) "Fetching" else "Fetch Post")
            }
        }
        // Nothing inside this block is shown until a fetch has succeeded, which makes fetching a
        // required first step.
        tweet?.let { preview ->
            item {
                Card(
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = darkSurface),
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text(preview.authorName, fontWeight = FontWeight.Bold)
                        Text("@${preview.authorUsername}", color = textMuted)
                        Spacer(Modifier.height(8.dp))
                        Text(preview.content)
                    }
                }
            }
            item {
                OutlinedTextField(
                    value = amount,
                    onValueChange = { amount = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Initial buy (SOL)") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
            }
            item {
                Button(
                    onClick = {
                        scope.launch {
                            loading = true
                            message = null
                            // Unparsable amounts fall back to zero lamports
                            val lamports = runCatching {
                                (amount.toDouble() * 1_000_000_000L).toLong().toString()
                            }.getOrDefault("0")
                            // The default amount "0.1" becomes 0.1 × 1_000_000_000 = 100000000, so
                            // the request carries the string "100000000".
                            runCatching {
                                // The request uses whatever the URL field holds at click time and
                                // the wallet's publicKey.
                                val unsigned = ApiClient.createTokenFromTwitter(
                                    twitterLink = url,
                                    walletAddress = wallet.publicKey,
                                    buyAmount = lamports,
                                )
                                // An exception in the API call, the decode or the signing falls
                                // through to onFailure. On success, the value returned by
                                // signAndSendTransaction becomes it in onSuccess.
                                walletController.signAndSendTransaction(decodeTransactionBytes(unsigned.transaction))
                            }.onSuccess {
                                // The returned value is passed through shortAddress before it is
                                // shown.
                                message = "Token creation submitted: ${shortAddress(it)}"
                            }.onFailure {
                                message = it.message ?: "Failed to create token"
                            }
                            loading = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !loading,
                ) {
                    Text(if (loading) "Submitting" else "Create Token")
                }
            }
        }
        // message is cleared when each request starts, so this line shows only the most recent
        // outcome.
        message?.let {
            item { Text(it, color = textMuted) }
        }
    }
}
