/*
 * Holds an integer tag and is the callback that replies.MessageReply hands each decoded reply to,
 * error replies included.
 */
package bridge;

/** Receives the outcome of a bridge message to Dart: its value, or the error it gave. */
public class ReplyCallback {
    public final int tag;

    public ReplyCallback(int tag) {
        this.tag = tag;
    }

    /** The bridge's callbacks to Dart need nothing back, so the outcome is dropped. */
    public void accept(Object outcome) {
    }
}
