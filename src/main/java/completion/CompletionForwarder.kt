/*
 * Serves as a job completion handler: it is called with the cause, null on success, and completes
 * the completer to match.
 */
package completion

import concurrent.Completer
import coroutines.Deferred
import coroutines.Job
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi

/** Tag 1: passes a Deferred's value, failure or cancellation on to a completer. */
class CompletionForwarder(val completer: Completer, val tag: Int, val job: Job) : (Throwable?) -> Unit {
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun invoke(cause: Throwable?) {
        when (cause) {
            // On success the job must be a Deferred, and its value becomes the future's value.
            null -> completer.set((job as Deferred).getCompleted())
            is CancellationException -> completer.setCancelled()
            else -> completer.setException(cause)
        }
    }
}
