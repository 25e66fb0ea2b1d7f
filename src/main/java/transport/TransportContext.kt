package transport

/** A backend that events are sent to, with their priority. */
data class TransportContext(val backendName: String, val priority: Int)
