/*
 * A single-method callback told whether a key event was handled.
 */
package keyevents

fun interface KeyEventResponder {
    fun onKeyEventHandled(handled: Boolean)
}
