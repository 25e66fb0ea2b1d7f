// Stand-in for the Flutter engine's basic message channel: sends a message to the Dart side
// through the messenger and hands the decoded reply on.
package channel;

import flutterchannels.MessageCodec;
import flutterchannels.MessageReply;

import messaging.Messenger;

public class DartChannel {
    protected final Messenger messenger;
    protected final String name;
    protected final MessageCodec codec;

    public DartChannel(Messenger messenger, String name, MessageCodec codec, Object taskQueue, int flags) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(Object message, MessageReply reply) {
        // Here, errors in reply handling reach the caller, while Flutter's BasicMessageChannel
        // catches and logs them.
        messenger.send(name, codec.encodeMessage(message),
                reply == null ? null : r -> reply.reply(codec.decodeMessage(r)));
    }
}
