/*
 * A single-method transform from any input to a ListenableResult.
 */
package futures

import listenable.ListenableResult

fun interface AsyncTransform {
    fun apply(input: Any?): ListenableResult
}
