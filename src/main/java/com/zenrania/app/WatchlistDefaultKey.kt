package com.zenrania.app

/**
 * Returning null for every item leaves the list to fall back on its own position-based keys.
 */
object WatchlistDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
