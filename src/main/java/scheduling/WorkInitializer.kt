/*
 * Pairs the event store with a Scheduler that takes a context, an attempt number and a force flag.
 */
package scheduling

import eventstore.EventStoreImpl
import transport.TransportContext

/** Schedules the upload of each stored transport context. */
class WorkInitializer(val store: EventStoreImpl, val scheduler: Scheduler) {
    fun interface Scheduler {
        fun schedule(context: TransportContext, attemptNumber: Int, force: Boolean)
    }
}
