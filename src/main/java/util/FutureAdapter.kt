package util

import concurrent.Completer
import concurrent.FutureResolver
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.Future
import listenable.ListenableResult

/**
 * Wraps a CompletableFuture as a ListenableResult. The resolver is handed a Completer on that
 * future, and whatever it returns becomes the label that toString shows.
 */
object FutureAdapter {
    /** A future that the resolver completes through the completer it is handed. */
    @JvmStatic
    fun getFuture(resolver: FutureResolver): ListenableResult {
        val future = Result(CompletableFuture())
        future.label = resolver.attachCompleter(Completer(future.future))
        return future
    }

    class Result(val future: CompletableFuture<Any?>) : ListenableResult, Future<Any?> by future {
        var label: Any? = null

        override fun addListener(listener: Runnable, executor: Executor) {
            // The listener runs through its executor on any completion, whether success, failure
            // or cancellation, and at once if the future is already done.
            future.whenComplete { _, _ -> executor.execute(listener) }
        }

        override fun toString() = "FutureAdapter[$label]"
    }
}
