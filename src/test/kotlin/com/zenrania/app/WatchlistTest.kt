/*
 * Covers saving tokens from the list cards, opening and removing them from the Watch tab, and
 * WatchlistStore's rules on repeated mints, missing mints and unreadable saved text. The first
 * test works through the UI across a recreated activity, so saved tokens must persist beyond one
 * activity instance. The second calls WatchlistStore directly with the activity as context.
 */
package com.zenrania.app

import android.content.Context
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The Watch tab and LaunchCard's bookmark, run from MainActivity, and WatchlistStore's rules. */
class WatchlistTest : AppTest() {
    /**
     * Index 0 is the first match in semantics order, so the same index can hit a different card
     * once a bookmark changes state.
     */
    private fun bookmarks(description: String) = rule.onAllNodesWithContentDescription(description)

    @Test
    fun bookmarkedTokensAreListedOpenedAndRemoved() {
        rule.waitForText("Zen Garden")
        bookmarks("Save to watchlist")[0].performClick()
        bookmarks("Remove from watchlist")[0].performClick()
        bookmarks("Save to watchlist")[0].performClick()
        // Save the first card, remove it, save it again, then save the first card still unsaved.
        // This leaves Zen Garden and Bonk Rocket saved.
        bookmarks("Save to watchlist")[0].performClick()
        assertEquals(2, bookmarks("Remove from watchlist").fetchSemanticsNodes().size)

        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Watch").performClick()
        rule.waitForText("Bonk Rocket")
        rule.onNodeWithText("Zen Garden").performClick()
        rule.waitForText("Recent trades")
        rule.onNodeWithContentDescription("Back").performClick()

        rule.waitForText("Bonk Rocket")
        // A long press on a Watch row removes that token.
        rule.onNodeWithText("Bonk Rocket").performTouchInput { longClick() }
        rule.waitForNoText("Bonk Rocket")
        rule.onNodeWithText("Zen Garden").performTouchInput { longClick() }
        rule.waitForText("Your watchlist is empty")
    }

    @Test
    fun storeKeepsOneEntryPerMintAndReadsBadTextAsEmpty() {
        val context: Context = rule.activity
        val token = LaunchToken("M1", "One", "ONE", null, 1.0, null, null, null, null, null, null, null, null, null, null, null,
            null, "solana")
        WatchlistStore.add(context, token)
        WatchlistStore.add(context, token.copy(name = "Again"))
        WatchlistStore.add(context, token.copy(mintAddress = null, name = "No mint"))
        WatchlistStore.add(context, token.copy(mintAddress = null, name = "No mint either"))
        // A repeated mint keeps the first entry and ignores the new name. The two mintless entries
        // also collapse to the first one added.
        assertEquals(listOf("One", "No mint"), WatchlistStore.load(context).map { it.name })
        // A null mint never counts as saved, even though a mintless entry is stored.
        assertFalse(WatchlistStore.isSaved(context, null))
        // Removing by null removes nothing, which the next check confirms.
        WatchlistStore.remove(context, null)
        assertEquals(2, WatchlistStore.load(context).size)

        // Writes text that is not JSON into the preference WatchlistStore reads, committed at
        // once.
        context.getSharedPreferences("zenrania_watchlist", Context.MODE_PRIVATE).edit().putString("tokens", "not json").commit()
        assertEquals(emptyList<SavedToken>(), WatchlistStore.load(context))
        WatchlistStore.add(context, token)
        // The earlier entries are gone, so an add after unreadable text starts a new list.
        assertEquals(listOf("M1"), WatchlistStore.load(context).map { it.mintAddress })
    }
}
