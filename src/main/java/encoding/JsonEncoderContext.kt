/*
 * Streams JSON to a Writer: add picks how to write each value by its runtime type, recursing into
 * collections and maps and sending other objects to the configured encoders; finish flushes what
 * is buffered.
 */
package encoding

import android.util.JsonWriter
import java.io.Writer

/** Writes values as JSON through the encoders it is given. */
class JsonEncoderContext(
    writer: Writer,
    private val objectEncoders: Map<Class<*>, (Any, JsonEncoderContext) -> Unit>,
    private val valueEncoders: Map<Class<*>, (Any, JsonEncoderContext) -> Unit>,
    private val fallbackEncoder: (Any, JsonEncoderContext) -> Unit,
    private val ignoreNullValues: Boolean
) {
    val jsonWriter = JsonWriter(writer)

    /** Writes a value: plain, a list, a map, or an object through its encoder. */
    fun add(value: Any?): JsonEncoderContext {
        when (value) {
            null -> jsonWriter.nullValue()
            is String -> jsonWriter.value(value)
            is Boolean -> jsonWriter.value(value)
            is Number -> jsonWriter.value(value)
            is Collection<*> -> {
                jsonWriter.beginArray()
                value.forEach { add(it) }
                jsonWriter.endArray()
            }
            is Map<*, *> -> {
                jsonWriter.beginObject()
                // Keys are written with toString, so a key 1 becomes the name "1", and null values
                // go through the named add, where ignoreNullValues may drop them.
                value.forEach { (name, item) -> add(name.toString(), item) }
                jsonWriter.endObject()
            }
            else -> {
                // Lookup is by exact runtime class, so an encoder for a supertype or interface is
                // not found; a value encoder writes the value itself, with no braces.
                val valueEncoder = valueEncoders[value.javaClass]
                if (valueEncoder != null) {
                    valueEncoder(value, this)
                } else {
                    jsonWriter.beginObject()
                    (objectEncoders[value.javaClass] ?: fallbackEncoder)(value, this)
                    jsonWriter.endObject()
                }
            }
        }
        return this
    }

    /** Writes a named field of the current object; a null is left out when the config says so. */
    fun add(name: String, value: Any?): JsonEncoderContext {
        // Only named fields are dropped; a null inside a list is still written as null.
        if (value == null && ignoreNullValues) return this
        jsonWriter.name(name)
        return add(value)
    }

    fun finish() {
        jsonWriter.flush()
    }
}
