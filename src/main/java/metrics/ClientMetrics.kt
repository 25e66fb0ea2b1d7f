/*
 * An immutable snapshot; each log source maps drop reasons to counts, and the window may be null.
 */
package metrics

/** The dropped-event counts of each log source, over the window since the last upload. */
data class ClientMetrics(
    val window: LongRange?,
    val logSourceMetrics: List<LogSourceMetrics>,
    val globalMetrics: Any?,
    val appNamespace: String?
) {
    data class LogSourceMetrics(val logSource: String, val droppedByReason: Map<DropReason, Long>)
}
