/*
 * One block of work that returns any value; a lambda can implement it.
 */
package sync

fun interface CriticalSection {
    fun execute(): Any?
}
