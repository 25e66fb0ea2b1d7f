/*
 * Each postMessage from page script is wrapped, together with this host and the message, in a
 * runnable that is queued on the main thread in call order.
 */
package webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.valsaza.webrtc.utils.ActionRunnable;

/** A JavaScript channel whose messages from the page are passed to Dart. */
public class JavaScriptChannelHost {
    public final ProxyApi api;

    public JavaScriptChannelHost(ProxyApi api) {
        this.api = api;
    }

    /** Called by the page on a background thread; the message goes to Dart on the main looper. */
    @JavascriptInterface
    public void postMessage(String message) {
        new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, 1, message));
    }
}
