/*
 * A single-method listener that receives one message as a string.
 */
package callbacks

fun interface MessageCallback {
    fun onMessage(message: String)
}
