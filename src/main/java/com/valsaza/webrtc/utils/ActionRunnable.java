/*
 * Packs a deferred call into one Runnable. The constructor stores a selector and up to two untyped
 * arguments. run casts those arguments to the types the selected branch needs and then invokes it.
 * The branches forward a success value, relay a JavaScript channel message to Dart, or hand an
 * item, font, capture abort or update to its listener. Others release a surface together with a
 * texture, or run a task while a per-thread marker is set.
 */
package com.valsaza.webrtc.utils;

import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

import bridge.ApiRegistrar;
import bridge.ReplyCallback;

import capture.CaptureCallbackAdapter;

import channel.DartChannel;

import collections.Lists;

import com.google.android.gms.internal.ads.BridgeError;
import com.google.android.gms.internal.ads.FontCallback;

import consumers.ItemConsumer;

import executors.MarkedExecutor;

import items.Item;

import messaging.Codec;
import messaging.Messenger;

import replies.MessageReply;

import updates.Update;
import updates.UpdateReceiver;

import webview.JavaScriptChannelHost;
import webview.ProxyApi;

/**
 * Runs one of several deferred actions taking up to two arguments; {@code kind} selects which.
 */
public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run. Values 0 to 6 have their own case, and every other value,
     * including negative ones, falls to the executor branch in default.
     */
    public final int kind;
    /**
     * Typed only as Object, so an argument that does not match kind fails only when run casts it,
     * as a ClassCastException.
     */
    public final Object first;
    public final Object second;

    /**
     * The selector sits between the two arguments in the parameter list, unlike the field order,
     * so callers pass first, kind, second.
     */
    public ActionRunnable(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AnyThreadSink.deliverSuccess((AnyThreadSink) this.first, this.second);
                return;
            case 1:
                {
                    JavaScriptChannelHost channelHost = (JavaScriptChannelHost) this.first;
                    String message = (String) this.second;
                    ProxyApi api = channelHost.api;
                    ReplyCallback callback = new ReplyCallback(10);
                    ApiRegistrar registrar = api.registrar;
                    // When the host is not in the registrar's instance manager, the error is
                    // reported and no message is sent. Otherwise the host and the message go out
                    // as a two-element list on the postMessage channel.
                    if (!registrar.instanceManager.containsInstance(channelHost)) {
                        BridgeError.report("missing-instance-error",
                                "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
                                "");
                    } else {
                        Messenger messenger = registrar.messenger;
                        Codec codec = registrar.getCodec();
                        new DartChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", codec,
                                null, 13).send(Lists.listOf(channelHost, message), new MessageReply(15, callback));
                    }
                    return;
                }
            case 2:
                ((ItemConsumer) this.first).accept((Item) this.second);
                return;
            case 3:
                ((FontCallback) this.first).onFontRetrieved((Typeface) this.second);
                return;
            case 4:
                ((CaptureCallbackAdapter) this.first).callback.onCaptureSequenceAborted((CameraCaptureSession) this.second, -1);
                return;
            case 5:
                ((UpdateReceiver) this.first).receive((Update) this.second);
                return;
            case 6:
                Surface surface = (Surface) this.first;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.second;
                // The surface is released before the texture. Both are released on this thread in
                // that order.
                surface.release();
                surfaceTexture.release();
                return;
            default:
                MarkedExecutor executor = (MarkedExecutor) this.first;
                Runnable runnable = (Runnable) this.second;
                // The marker lives on the executor, so code inside runnable can check it to learn
                // that it is already running as one of that executor's tasks.
                ThreadLocal<Boolean> threadLocal = executor.insideTask;
                // Flag the current thread as running a task of this executor while it runs.
                threadLocal.set(Boolean.TRUE);
                try {
                    runnable.run();
                    return;
                } finally {
                    // Removing the value in finally clears the marker even when the task throws,
                    // so the thread is not left flagged for whatever it runs next.
                    threadLocal.remove();
                }
        }
    }
}
