/*
 * Packs a deferred callback with up to four untyped arguments into a Runnable, and run casts and
 * forwards them according to the selector. Two branches pass an error code, message and details to
 * a result or a sink. Four branches forward WebViewClient events to Dart: each first checks that
 * the client host is still in the registrar's instance manager, then sends the client and its
 * three event arguments as one list on a channel named for the event. The remaining branches
 * forward capture completion or failure to the adapter's wrapped camera callback.
 */
package com.valsaza.webrtc.utils;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import bridge.ApiRegistrar;
import bridge.ReplyCallback;

import capture.CaptureCallbackAdapter;

import channel.DartChannel;

import collections.Lists;

import com.google.android.gms.internal.ads.BridgeError;

import messaging.Codec;
import messaging.Messenger;

import webview.ProxyApi;
import webview.ResultReply;
import webview.WebViewClientHost;

/**
 * Runs one of several deferred callbacks taking up to four arguments; {@code kind} selects which.
 */
public final class CallbackDispatchRunnable implements Runnable {
    /**
     * Values 0 to 6 have their own case. Any other value reaches the capture-failure branch in
     * default.
     */
    public final int kind;
    /**
     * Its role depends on kind. In the web view branches it is the client host, with second as the
     * web view. In the capture branches it is the adapter, with second as the session.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * The selector is the last parameter, after all four arguments, unlike the field order.
     */
    public CallbackDispatchRunnable(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // second and third must be Strings or null, or the cast throws here before
                // anything is delivered. fourth is passed on without a cast.
                AnyThreadResult.deliverError((AnyThreadResult) first, (String) second, (String) third, fourth);
                return;
            case 1:
                AnyThreadSink.deliverError((AnyThreadSink) first, (String) second, (String) third, fourth);
                return;
            case 2:
                {
                    WebViewClientHost client = (WebViewClientHost) first;
                    WebView view = (WebView) second;
                    // The two messages are kept in the order dontResend, then resend, which is the
                    // order they take in the list sent to Dart.
                    Message dontResend = (Message) third;
                    Message resend = (Message) fourth;
                    ProxyApi api = client.api;
                    ReplyCallback callback = new ReplyCallback(12);
                    ApiRegistrar registrar = api.registrar;
                    // If the host has been removed from the instance manager, the error is
                    // reported and no channel is built, so Dart receives no call for this event.
                    if (!registrar.instanceManager.containsInstance(client)) {
                        BridgeError.report("missing-instance-error",
                                "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.",
                                "");
                    } else {
                        Messenger messenger = registrar.messenger;
                        Codec codec = registrar.getCodec();
                        // Arguments are sent in the fixed order client, view, dontResend, resend.
                        // Reordering them changes what the receiver gets at each position.
                        new DartChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission", codec,
                                null, 13).send(Lists.listOf(client, view, dontResend, resend), new ResultReply(11, callback));
                    }
                    return;
                }
            case 3:
                {
                    WebViewClientHost client = (WebViewClientHost) first;
                    WebView view = (WebView) second;
                    // The handler is only passed along to Dart with the error. Nothing in this
                    // branch calls proceed or cancel on it.
                    SslErrorHandler handler = (SslErrorHandler) third;
                    SslError error = (SslError) fourth;
                    ProxyApi api = client.api;
                    ReplyCallback callback = new ReplyCallback(12);
                    ApiRegistrar registrar = api.registrar;
                    if (!registrar.instanceManager.containsInstance(client)) {
                        BridgeError.report("missing-instance-error",
                                "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.",
                                "");
                    } else {
                        Messenger messenger = registrar.messenger;
                        Codec codec = registrar.getCodec();
                        // The list carries the handler before the error, which reverses the order
                        // of the handler and error parameters seen here.
                        new DartChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError", codec,
                                null, 13).send(Lists.listOf(client, view, handler, error), new ResultReply(12, callback));
                    }
                    return;
                }
            case 4:
                {
                    WebViewClientHost client = (WebViewClientHost) first;
                    WebView view = (WebView) second;
                    WebResourceRequest request = (WebResourceRequest) third;
                    WebResourceError error = (WebResourceError) fourth;
                    ProxyApi api = client.api;
                    ReplyCallback callback = new ReplyCallback(12);
                    ApiRegistrar registrar = api.registrar;
                    if (!registrar.instanceManager.containsInstance(client)) {
                        BridgeError.report("missing-instance-error",
                                "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.",
                                "");
                    } else {
                        Messenger messenger = registrar.messenger;
                        Codec codec = registrar.getCodec();
                        // This branch differs from the other three web view branches only in the
                        // argument types, the channel name and the selector given to ResultReply.
                        new DartChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
                                codec, null, 13).send(Lists.listOf(client, view, request, error), new ResultReply(8, callback));
                    }
                    return;
                }
            case 5:
                {
                    WebViewClientHost client = (WebViewClientHost) first;
                    WebView view = (WebView) second;
                    WebResourceRequest request = (WebResourceRequest) third;
                    WebResourceResponse response = (WebResourceResponse) fourth;
                    ProxyApi api = client.api;
                    ReplyCallback callback = new ReplyCallback(12);
                    ApiRegistrar registrar = api.registrar;
                    if (!registrar.instanceManager.containsInstance(client)) {
                        BridgeError.report("missing-instance-error",
                                "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.",
                                "");
                    } else {
                        Messenger messenger = registrar.messenger;
                        Codec codec = registrar.getCodec();
                        // Here the fourth element is the HTTP response rather than an error
                        // object, so Dart receives the response itself.
                        new DartChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError", codec,
                                null, 13).send(Lists.listOf(client, view, request, response), new ResultReply(1, callback));
                    }
                    return;
                }
            case 6:
                ((CaptureCallbackAdapter) first).callback.onCaptureCompleted((CameraCaptureSession) second, (CaptureRequest) third, (TotalCaptureResult) fourth);
                return;
            default:
                ((CaptureCallbackAdapter) first).callback.onCaptureFailed((CameraCaptureSession) second, (CaptureRequest) third, (CaptureFailure) fourth);
                return;
        }
    }
}
