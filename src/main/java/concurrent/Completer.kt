/*
 * Thin wrapper over CompletableFuture; set and setException return false when the future is
 * already done.
 */
package concurrent

import java.util.concurrent.CompletableFuture

/** Completes the future it was made for; only the first completion counts. */
class Completer(val future: CompletableFuture<Any?>) {
    fun set(value: Any?) = future.complete(value)

    fun setException(e: Throwable) = future.completeExceptionally(e)

    fun setCancelled() = future.cancel(false)
}
