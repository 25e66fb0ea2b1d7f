/*
 * Only errors are wrapped: error posts a tag-0 runnable carrying this wrapper and its arguments,
 * and the static deliverError passes them to the wrapped result.
 */
package com.valsaza.webrtc.utils;

import android.os.Handler;
import android.os.Looper;

import flutterchannels.MethodResult;

/** Wraps a method result so that an error may be reported from any thread, on the main looper. */
public final class AnyThreadResult {
    private final MethodResult result;
    /**
     * Built on the main looper directly, so the wrapper itself may be made on any thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public AnyThreadResult(MethodResult result) {
        this.result = result;
    }

    public void error(String code, String message, Object details) {
        main.post(new CallbackDispatchRunnable(this, code, message, details, 0));
    }

    static void deliverError(AnyThreadResult target, String code, String message, Object details) {
        target.result.error(code, message, details);
    }
}
