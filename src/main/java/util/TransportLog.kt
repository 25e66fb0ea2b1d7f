/*
 * Every tag gets the TransportRuntime. prefix, so tag X logs as TransportRuntime.X.
 */
package util

import android.util.Log

object TransportLog {
    @JvmStatic
    fun tag(tag: String) = "TransportRuntime.$tag"

    @JvmStatic
    fun debug(tag: String, format: String, argument: Any?) {
        val logTag = tag(tag)
        // The check comes first, so disabled messages skip String.format.
        if (Log.isLoggable(logTag, Log.DEBUG)) Log.d(logTag, String.format(format, argument))
    }

    @JvmStatic
    fun error(tag: String, message: String, e: Throwable) {
        Log.e(tag(tag), message, e)
    }
}
