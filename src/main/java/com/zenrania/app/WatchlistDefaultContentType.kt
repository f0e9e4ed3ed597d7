package com.zenrania.app

/**
 * Returning null for every item gives all rows one content type, so any row can reuse another's
 * composition.
 */
object WatchlistDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
