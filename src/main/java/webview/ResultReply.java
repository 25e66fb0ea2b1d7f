/*
 * Adds nothing to MessageReply; it only passes the tag and callback up.
 */
package webview;

import bridge.ReplyCallback;

import replies.MessageReply;

/** Dart's reply to a WebViewClient event. */
public class ResultReply extends MessageReply {
    public ResultReply(int tag, ReplyCallback callback) {
        super(tag, callback);
    }
}
