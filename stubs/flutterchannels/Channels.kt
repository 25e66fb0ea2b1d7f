// Stand-in for the Flutter engine's channel API (io.flutter.plugin.common): the method call, its
// result, the message codec and reply, and the event sink, with the members this app calls.
package flutterchannels

import java.nio.ByteBuffer

interface MessageCodec {
    fun encodeMessage(message: Any?): ByteBuffer?
    fun decodeMessage(message: ByteBuffer?): Any?
}

fun interface MessageReply {
    fun reply(message: Any?)
}

interface MethodResult {
    fun success(result: Any?)
    fun error(code: String, message: String?, details: Any?)
    fun notImplemented()
}

fun interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: MethodResult)
}

/** A method name and its arguments, a map of named values. */
class MethodCall(@JvmField val method: String?, @JvmField val arguments: Any?) {
    /**
     * Non-map arguments give null here; Flutter reads JSONObject keys and throws for other types.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

interface EventSink {
    fun success(event: Any?)
    fun error(code: String, message: String?, details: Any?)
}
