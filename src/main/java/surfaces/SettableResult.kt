/*
 * The future exists from construction; set completes it through completer, which must be filled in
 * by then or the !! throws.
 */
package surfaces

import concurrent.Completer
import listenable.ListenableResult
import scanner.CallbackDispatcher
import util.FutureAdapter

/** A future that its owner completes with set. */
class SettableResult {
    var completer: Completer? = null
    val future: ListenableResult = FutureAdapter.getFuture(CallbackDispatcher(16, this))

    fun set(value: Any?) = completer!!.set(value)
}
