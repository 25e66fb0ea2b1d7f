/*
 * A single-method hook given the completer of a new future.
 */
package concurrent

/** Attaches a future's completer to its source; returns a label that names the future. */
fun interface FutureResolver {
    fun attachCompleter(completer: Completer): Any?
}
