/*
 * Adds addListener to Future; FuturePropagation uses it to copy a result into a completer.
 */
package listenable

import java.util.concurrent.Executor
import java.util.concurrent.Future

/** A future that runs listeners on their executors once it is done. */
interface ListenableResult : Future<Any?> {
    fun addListener(listener: Runnable, executor: Executor)
}
