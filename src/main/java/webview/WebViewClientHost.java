/*
 * Each of the four WebViewClient callbacks packs the view, its two event arguments and a distinct
 * number into a runnable. It posts that runnable to one main-looper handler and returns. None of
 * them calls the base class, so only the posted runnable acts on the event, and the runnables run
 * in posting order.
 */
package webview;

import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valsaza.webrtc.utils.CallbackDispatchRunnable;

/** A WebViewClient whose events are passed to Dart on the main looper. */
public class WebViewClientHost extends WebViewClient {
    public final ProxyApi api;
    /**
     * Built on the main looper rather than the calling thread's, so construction works on any
     * thread and the posted work always runs on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public WebViewClientHost(ProxyApi api) {
        this.api = api;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        main.post(new CallbackDispatchRunnable(this, view, dontResend, resend, 2));
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        main.post(new CallbackDispatchRunnable(this, view, handler, error, 3));
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        main.post(new CallbackDispatchRunnable(this, view, request, error, 4));
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        main.post(new CallbackDispatchRunnable(this, view, request, response, 5));
    }
}
