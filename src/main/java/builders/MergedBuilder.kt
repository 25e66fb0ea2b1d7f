/*
 * Collects a ClientMetrics field by field through mutable properties and builds it in one call; as
 * a DartChannel it is made either with a tag alone or on a messenger.
 */
package builders

import channel.DartChannel
import flutterchannels.MessageCodec
import messaging.Messenger
import metrics.ClientMetrics

/** Tag 15: builds ClientMetrics. Made with a messenger: a message channel to Dart. */
class MergedBuilder : DartChannel {
    constructor(tag: Int) : super(null, null, null, null, tag)

    constructor(messenger: Messenger, name: String, codec: MessageCodec, taskQueue: Any?, flags: Int) :
        super(messenger, name, codec, taskQueue, flags)

    var window: LongRange? = null
    var logSourceMetrics: MutableList<Any?>? = null
    var globalMetrics: Any? = null
    var appNamespace: String? = null

    @Suppress("UNCHECKED_CAST")
    fun build() = ClientMetrics(window, logSourceMetrics as List<ClientMetrics.LogSourceMetrics>, globalMetrics, appNamespace)
}
