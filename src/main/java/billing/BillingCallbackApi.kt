/*
 * Holds the messenger for billing calls to Dart, with one shared codec made on first use.
 */
package billing

import flutterchannels.MessageCodec
import messaging.Codec
import messaging.Messenger

/** Calls from the billing side to Dart. */
class BillingCallbackApi(val messenger: Messenger) {
    companion object {
        val codec: Lazy<MessageCodec> = lazy { Codec() }
    }
}
