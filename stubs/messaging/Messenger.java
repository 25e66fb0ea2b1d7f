// Stand-in for the Flutter engine's binary messenger: joins the Android side and the Dart side in
// one process. The Dart side is whoever registers a handler here.
package messaging;

import flutterchannels.MethodCall;
import flutterchannels.MethodCallHandler;
import flutterchannels.MethodResult;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class Messenger {
    public interface MessageHandler { void onMessage(ByteBuffer message, BinaryReply reply); }

    public interface BinaryReply { void reply(ByteBuffer reply); }

    private final Map<String, MessageHandler> handlers = new HashMap<>();
    private final Map<String, MethodCallHandler> methodHandlers = new HashMap<>();

    public void setMessageHandler(String channel, MessageHandler handler) {
        handlers.put(channel, handler);
    }

    /** A channel with no handler replies null, as the engine does. */
    public void send(String channel, ByteBuffer message, BinaryReply reply) {
        // Here the handler and the reply both run inside send, while the engine hands messages to
        // Dart and delivers replies asynchronously.
        MessageHandler handler = handlers.get(channel);
        BinaryReply out = reply != null ? reply : r -> {};
        if (handler == null) out.reply(null);
        else handler.onMessage(message, out);
    }

    public void setMethodCallHandler(String channel, MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    public void invokeMethod(String channel, MethodCall call, MethodResult result) {
        MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) result.notImplemented();
        else handler.onMethodCall(call, result);
    }
}
