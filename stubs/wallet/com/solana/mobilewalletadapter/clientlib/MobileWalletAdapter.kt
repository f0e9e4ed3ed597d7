// STAND-IN, not the real library: a plain replacement for the Solana Mobile Wallet Adapter Kotlin
// client (com.solanamobile:mobile-wallet-adapter-clientlib-ktx), which no registry here serves.
// It has only the members that WalletController calls, and it plays the wallet app itself: it
// keeps its own Ed25519 key (BouncyCastle), authorizes and deauthorizes this app, and signs the bytes it is
// given with that key. It sends nothing, as there is no Solana node here.
//
// Settings (system properties):
//   zenrania.stubWallet.seed     64 hex digits: the key pair's seed, so that a run knows the address
//                                (else a random seed, kept in the stand-in's own preferences)
//   zenrania.stubWallet.decline  "true": the "user" declines every request
package com.solana.mobilewalletadapter.clientlib

import android.content.Context
import android.net.Uri
import androidx.activity.ComponentActivity
import java.security.SecureRandom
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

class ConnectionIdentity(val identityUri: Uri, val iconUri: Uri, val identityName: String)

/** Hands the wallet app the activity that starts it; here, its context. */
class ActivityResultSender(val activity: ComponentActivity)

class AuthorizedAccount(val publicKey: ByteArray, val accountLabel: String?)

class AuthorizationResult(val authToken: String, val accounts: List<AuthorizedAccount>)

class SignAndSendTransactionsResult(val signatures: Array<ByteArray>)

interface AdapterOperations {
    suspend fun signAndSendTransactions(transactions: Array<ByteArray>): SignAndSendTransactionsResult
}

sealed class TransactionResult<T> {
    class Success<T>(val payload: T, val authResult: AuthorizationResult) : TransactionResult<T>()
    class Failure<T>(val message: String, val e: Exception) : TransactionResult<T>()
    class NoWalletFound<T>(val message: String) : TransactionResult<T>()
}

class MobileWalletAdapter(val connectionIdentity: ConnectionIdentity) {
    /** The token of the last authorization; a caller may set a remembered one. */
    var authToken: String? = null

    suspend fun connect(sender: ActivityResultSender): TransactionResult<Unit> = transact(sender) { }

    /** Deauthorizes the current token; the wallet forgets this app. */
    suspend fun disconnect(sender: ActivityResultSender): TransactionResult<Unit> {
        val wallet = StubWalletApp(sender.activity)
        authToken?.let { wallet.revoke(it) }
        authToken = null
        return TransactionResult.Success(Unit, AuthorizationResult("", emptyList()))
    }

    /** Authorizes (or reauthorizes with a still valid token) and runs the block in the session. */
    suspend fun <T> transact(
        sender: ActivityResultSender,
        block: suspend AdapterOperations.(AuthorizationResult) -> T,
    ): TransactionResult<T> {
        if (System.getProperty("zenrania.stubWallet.decline") == "true") {
            return TransactionResult.Failure("The wallet declined the request", IllegalStateException("declined"))
        }
        val wallet = StubWalletApp(sender.activity)
        val token = authToken?.takeIf { wallet.isAuthorized(it) } ?: wallet.authorize(connectionIdentity.identityName)
        authToken = token
        val auth = AuthorizationResult(token, listOf(AuthorizedAccount(wallet.publicKey(), "Stand-in Wallet")))
        return try {
            TransactionResult.Success(wallet.block(auth), auth)
        } catch (e: Exception) {
            TransactionResult.Failure(e.message ?: "The wallet failed", e)
        }
    }
}

/** The wallet app's side: its key and the apps it has authorized, in its own preferences. */
private class StubWalletApp(context: Context) : AdapterOperations {
    private val prefs = context.getSharedPreferences("stub_wallet_app", Context.MODE_PRIVATE)
    private val key = run {
        val seed = System.getProperty("zenrania.stubWallet.seed") ?: prefs.getString("seed", null)
            ?: randomHex(32).also { prefs.edit().putString("seed", it).apply() }
        Ed25519PrivateKeyParameters(seed.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), 0)
    }

    /** The raw 32-byte public key. */
    fun publicKey(): ByteArray = key.generatePublicKey().encoded

    private fun authorized() = prefs.getStringSet("authorized", emptySet())!!

    fun isAuthorized(token: String) = token in authorized()

    fun authorize(identityName: String): String {
        val token = "$identityName:" + randomHex(16)
        prefs.edit().putStringSet("authorized", authorized() + token).commit()
        return token
    }

    fun revoke(token: String) {
        prefs.edit().putStringSet("authorized", authorized() - token).commit()
    }

    private fun randomHex(bytes: Int) = ByteArray(bytes).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }

    override suspend fun signAndSendTransactions(transactions: Array<ByteArray>): SignAndSendTransactionsResult {
        return SignAndSendTransactionsResult(Array(transactions.size) { i ->
            Ed25519Signer().run { init(true, key); update(transactions[i], 0, transactions[i].size); generateSignature() }
        })
    }
}
