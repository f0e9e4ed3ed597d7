package com.zenrania.app

import org.json.JSONObject

/**
 * A missing key, JSON null or a value that is not a number reads as null.
 */
fun JSONObject.optNullableDouble(key: String): Double? {
    if (isNull(key)) return null
    return optDouble(key).takeIf { !it.isNaN() }
}

/**
 * The "data" object when the reply wraps one, else the root itself.
 */
fun payloadObject(root: JSONObject): JSONObject = root.optJSONObject("data") ?: root
