/*
 * Holds one already finished result, built once and shared by every use.
 */
package futures

import java.util.concurrent.CompletableFuture
import listenable.ListenableResult
import util.FutureAdapter

object ImmediateFuture {
    /** A future already done with null. */
    @JvmField
    val NULL_FUTURE: ListenableResult = FutureAdapter.Result(CompletableFuture.completedFuture(null))
}
