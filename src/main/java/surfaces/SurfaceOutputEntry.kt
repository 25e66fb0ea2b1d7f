/*
 * closeFuture is built at construction; close completes it with null through closeCompleter, which
 * must already be set or the !! throws.
 */
package surfaces

import concurrent.Completer
import listenable.ListenableResult
import scanner.CallbackDispatcher
import util.FutureAdapter

/** A surface output whose close future is done once it is closed. */
class SurfaceOutputEntry {
    var closeCompleter: Completer? = null
    val closeFuture: ListenableResult = FutureAdapter.getFuture(CallbackDispatcher(0, this))

    fun close() {
        closeCompleter!!.set(null)
    }
}
