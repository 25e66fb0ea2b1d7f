/*
 * Turns each reply from Dart into an outcome with the static outcome method and gives it to the
 * callback; that method is also used by the billing reply, with its channel name.
 */
package replies;

import bridge.ReplyCallback;

import com.google.android.gms.internal.ads.BridgeError;

import org.json.JSONArray;

/** Reads Dart's reply to a bridge message and hands the outcome to its callback. */
public class MessageReply implements flutterchannels.MessageReply {
    public final int tag;
    public final ReplyCallback callback;

    public MessageReply(int tag, ReplyCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public void reply(Object message) {
        // An empty channel name is passed, so a connection error here names no channel.
        callback.accept(outcome(message, ""));
    }

    /**
     * No reply means that nothing on the Dart side took the message; a list of more than one item
     * is Dart's error (code, message, details); anything else is the value.
     */
    public static Object outcome(Object reply, String channelName) {
        if (reply == null) {
            return BridgeError.report("channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "");
        }
        // A one-item list is not an error and is returned whole, still as a list.
        if (reply instanceof JSONArray && ((JSONArray) reply).length() > 1) {
            JSONArray error = (JSONArray) reply;
            return BridgeError.report(error.optString(0), error.optString(1), error.optString(2));
        }
        return reply;
    }
}
