/*
 * Copies a source future's value, failure or cancellation into a completer, on the given executor,
 * once the source is done.
 */
package futures

import concurrent.Completer
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import listenable.ListenableResult

object FuturePropagation {
    /**
     * Completes the completer as the source completes; cancelling the completer's future cancels
     * the source only when propagateCancel is set.
     */
    @JvmStatic
    fun propagate(propagateCancel: Boolean, source: ListenableResult, completer: Completer, executor: Executor) {
        source.addListener({
            try {
                completer.set(source.get())
            } catch (e: ExecutionException) {
                // Unwrapping gives the completer the source's own error, or the wrapper when it
                // has no cause.
                completer.setException(e.cause ?: e)
            } catch (e: CancellationException) {
                completer.setCancelled()
            }
        }, executor)
        if (propagateCancel) {
            // whenComplete runs on every outcome, hence the cancel check; cancel(true) may
            // interrupt a running source.
            completer.future.whenComplete { _, _ -> if (completer.future.isCancelled) source.cancel(true) }
        }
    }
}
