/*
 * Short aliases for a coroutine Job and a Deferred of any value.
 */
package coroutines

typealias Job = kotlinx.coroutines.Job

typealias Deferred = kotlinx.coroutines.Deferred<Any?>
