/*
 * Reads the wait time from the server's JSON object, skipping every other field and keeping 0 when
 * the field is absent.
 */
package model

import android.util.JsonReader
import android.util.JsonToken
import java.io.Reader

/** The log server's answer: how long to wait before the next upload. */
class LogResponse(val nextRequestWaitMillis: Long) {
    companion object {
        @JvmStatic
        fun fromReader(reader: Reader): LogResponse {
            var wait = 0L
            JsonReader(reader).use {
                it.beginObject()
                while (it.hasNext()) {
                    if (it.nextName() != "nextRequestWaitMillis") it.skipValue()
                    else wait = if (it.peek() == JsonToken.STRING) it.nextString().toLong() else it.nextLong()
                }
                it.endObject()
            }
            return LogResponse(wait)
        }
    }
}
