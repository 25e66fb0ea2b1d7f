package scheduling

import eventstore.EventStoreImpl

/** Clears the drop counts once the metrics are uploaded. */
class MetricsCleaner(val store: EventStoreImpl)
