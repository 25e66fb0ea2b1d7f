/*
 * success and error post tagged runnables (0 for an event, 1 for an error) carrying this wrapper
 * and their arguments; the static deliver methods pass these to the wrapped sink.
 */
package com.valsaza.webrtc.utils;

import android.os.Handler;
import android.os.Looper;

import flutterchannels.EventSink;

/**
 * Wraps the engine's event sink so that events may be sent from any thread; they are delivered on
 * the main looper.
 */
public final class AnyThreadSink {
    private final EventSink sink;
    private final Handler main = new Handler(Looper.getMainLooper());

    public AnyThreadSink(EventSink sink) {
        this.sink = sink;
    }

    public void success(Object event) {
        // Events posted from one thread reach the sink in the order sent, since the handler's
        // queue keeps posting order.
        main.post(new ActionRunnable(this, 0, event));
    }

    public void error(String code, String message, Object details) {
        main.post(new CallbackDispatchRunnable(this, code, message, details, 1));
    }

    static void deliverSuccess(AnyThreadSink target, Object event) {
        target.sink.success(event);
    }

    static void deliverError(AnyThreadSink target, String code, String message, Object details) {
        target.sink.error(code, message, details);
    }
}
