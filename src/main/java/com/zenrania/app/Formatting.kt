package com.zenrania.app

import android.util.Base64
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * Dollar amounts: K, M and B above a thousand, two decimals from one dollar, and four significant
 * digits below it, so small token prices stay readable. Null reads as a dash.
 */
fun formatCurrency(value: Double?): String {
    if (value == null || value.isNaN()) return "—"
    val sign = if (value < 0) "-" else ""
    val v = abs(value)
    return sign + when {
        v >= 1_000 -> "$" + formatCompact(v)
        v >= 1 || v == 0.0 -> "$" + String.format(Locale.US, "%.2f", v)
        else -> "$" + java.math.BigDecimal(v).round(java.math.MathContext(4)).stripTrailingZeros().toPlainString()
    }
}

/**
 * Counts and sizes: 1.2K, 3.4M, 5.6B; below a thousand a whole number. Null reads as a dash.
 */
fun formatCompact(value: Double?): String {
    if (value == null || value.isNaN()) return "—"
    val v = abs(value)
    val sign = if (value < 0) "-" else ""
    return sign + when {
        v >= 1e9 -> String.format(Locale.US, "%.2fB", v / 1e9)
        v >= 1e6 -> String.format(Locale.US, "%.2fM", v / 1e6)
        v >= 1e3 -> String.format(Locale.US, "%.1fK", v / 1e3)
        else -> String.format(Locale.US, "%.0f", v)
    }
}

/**
 * The first and last four characters of an address or signature; short text stays whole.
 */
fun shortAddress(address: String): String =
    if (address.length <= 10) address else "${address.take(4)}…${address.takeLast(4)}"

/**
 * A trade's timestamp as local "MMM d, HH:mm:ss". Digits are epoch seconds, or milliseconds when
 * they are that large; otherwise ISO-8601 in UTC. Text that is neither is shown as it came.
 */
fun formatTradeTime(timestamp: String): String {
    val text = timestamp.trim()
    if (text.isEmpty()) return "—"
    val millis = text.toLongOrNull()?.let { if (it > 100_000_000_000L) it else it * 1000 }
        ?: runCatching {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                .parse(text.take(19))!!.time
        }.getOrNull()
        ?: return text
    return SimpleDateFormat("MMM d, HH:mm:ss", Locale.US).format(Date(millis))
}

/**
 * The backend sends transactions base64 encoded; these are the bytes the wallet signs.
 */
fun decodeTransactionBytes(transaction: String): ByteArray {
    require(transaction.isNotBlank()) { "The backend returned no transaction" }
    return Base64.decode(transaction, Base64.DEFAULT)
}
