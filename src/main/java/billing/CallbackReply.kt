/*
 * Decodes each raw reply with replies.MessageReply.outcome, so a missing reply becomes a channel
 * error naming channelName, and passes the result on.
 */
package billing

import flutterchannels.MessageReply
import scanner.ResultDispatcher

/** Reads Dart's reply on the channel and hands the outcome to the reply handler. */
class CallbackReply(val replyHandler: ResultDispatcher, val channelName: String, val tag: Int) : MessageReply {
    override fun reply(message: Any?) {
        replyHandler.handle(replies.MessageReply.outcome(message, channelName))
    }
}
