/*
 * Turns an install referrer string into a key-to-value map and supplies the hex and URL decoding
 * used by the referrer parser. getKeyValues first reads the string as a URL query, then falls back
 * to splitting on "&" and "=" if that finds no pairs. Each parse step catches its own exceptions
 * and returns an empty map, so callers get an empty map instead of an exception. Missing or empty
 * values become "unknown".
 */
package com.jalrefen.peach.referrer.parsing

import android.net.Uri
import android.util.Log
import java.net.URLDecoder
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject

object InstallReferrerKey {
    const val FB_CONTENT = "utm_content"
    const val SOURCE = "source"
    const val DATA = "data"
    const val NONCE = "nonce"
    const val GOOGLE_RESULT = "google_result"
    const val FB_RESULT = "fb_result"
    const val TAG = "InstallReferrerTag"
    private const val UTM_UNKNOWN = "unknown"
    const val GOOGLE_URL = "https://google.com/?"

    /**
     * Both null and "" become "unknown". A string of only spaces is kept as it is.
     */
    fun orUnknown(value: String?): String {
        return value.orEmpty().ifEmpty { UTM_UNKNOWN }
    }

    fun decodeHex(value: String): ByteArray {
        return hexString2Bytes(value)
    }

    private fun hexString2Bytes(hexString: String): ByteArray {
        if (hexString.isSpace()) return byteArrayOf()

        var hex = hexString
        val len = hex.length
        // For example, "abc" becomes "0abc", which decodes to 0x0A, 0xBC.
        if (len % 2 != 0) {
            // Odd length: pad with a leading zero
            hex = "0$hex"
            return hexString2Bytes(hex)
        }

        // Uppercasing lets hex2Dec accept lowercase digits. Any other non-hex character makes
        // hex2Dec throw IllegalArgumentException.
        val upperHex: String = hex.uppercase(Locale.getDefault())
        val hexChars = upperHex.toCharArray()
        val bytes = ByteArray(len shr 1)
        var i = 0
        while (i < len) {
            // The high nibble is shifted left by four and ORed with the low nibble. For example,
            // "7F" gives 7 shl 4 or 15 = 127.
            bytes[i shr 1] = (hex2Dec(hexChars[i]) shl 4 or hex2Dec(hexChars[i + 1])).toByte()
            i += 2
        }
        return bytes
    }

    /**
     * Returns true for null, empty or all-whitespace input, so hexString2Bytes returns an empty
     * array for these.
     */
    private fun String?.isSpace(): Boolean {
        this.orEmpty().forEach {
            if (!Character.isWhitespace(it)) return false
        }
        return true
    }

    private fun hex2Dec(hexChar: Char): Int {
        return when (hexChar) {
            in '0'..'9' -> hexChar - '0'
            in 'A'..'F' -> hexChar - 'A' + 10
            else -> throw IllegalArgumentException("hex2Dec Failed")
        }
    }

    fun urlDecode(value: String): String {
        return URLDecoder.decode(value, Charsets.UTF_8.name())
    }

    fun getUri(value: String): Uri? {
        return runCatching { Uri.parse(value) }.getOrNull()
    }

    fun getKeyValues(value: String): Map<String, String> {
        return runCatching {
            HashMap<String, String>().apply {
                putAll(getKeyValuesByUri(value))
                // The split fallback runs only when the URI parse yields no pairs or fails,
                // because that failure also returns an empty map.
                if (isEmpty()) {
                    putAll(getKeyValuesBySplit(value))
                } else if (isEmpty()) {
                    putAll(getKeyValuesByJson(value))
                }
            }
        }.getOrNull().orEmpty()
    }

    private fun getKeyValuesBySplit(value: String): Map<String, String> {
        return runCatching {
            // The string is decoded before splitting, so an encoded "&" also separates pairs. "c"
            // maps to "c" and "k=" maps to "unknown". If a key repeats, the last value wins.
            urlDecode(value).split("&").associate {
                it.split("=").run {
                    orUnknown(firstOrNull()) to orUnknown(lastOrNull())
                }
            }.also {
                Log.i(TAG, "getKeyValuesBySplit Result:$it")
            }
        }.getOrNull().orEmpty()
    }

    private fun getKeyValuesByUri(value: String): Map<String, String> {
        return runCatching {
            // The base URL is prefixed so that a bare query such as "a=1&b=2" parses as one.
            // Decoding happens first so that encoded separators become real ones.
            val url: String = urlDecode(if (value.startsWith("http")) value else GOOGLE_URL + value)
            val uri: Uri = requireNotNull(getUri(url)).also {
                Log.i(TAG, "getKeyValuesByUri:$it")
            }
            uri.queryParameterNames.associate { it to orUnknown(uri.getQueryParameter(it)) }
                .also { Log.i(TAG, "getKeyValuesByUri Result:$it") }
        }.getOrNull().orEmpty()
    }

    private fun getKeyValuesByJson(value: String): Map<String, String> {
        return runCatching {
            HashMap<String, String>().apply {
                val json = JSONObject(urlDecode(value))
                json.keys().forEach {
                    put(it, json.getString(it))
                }
            }.also {
                Log.i(TAG, "getKeyValuesByJson Result:$it")
            }
        }.getOrNull().orEmpty()
    }
}
