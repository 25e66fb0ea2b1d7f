/*
 * A single-method factory from any input to a ListenableResult.
 */
package common

import listenable.ListenableResult

/** Makes the future for an input; used as an async transform. */
fun interface FutureFactory {
    fun create(input: Any?): ListenableResult
}
