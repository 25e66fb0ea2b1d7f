/*
 * Checks that webview host objects send their events to the Dart side over Pigeon channels, with a
 * Messenger stub where Dart is whichever handler a test registers. The init block registers one
 * handler per channel name. Each handler decodes incoming messages with the registrar's codec and
 * records them in got, labelled with the part of the name after the first dot. A host sends only
 * once the registrar's instance manager has an identifier for it, and sending is deferred to the
 * main looper, so tests check got before and after idling. The last test drives DartChannel
 * directly to see how a reply, an error and a missing handler reach a ReplyCallback.
 */
package webview

import android.os.Looper
import android.os.Message
import android.webkit.*
import bridge.ApiRegistrar
import bridge.ReplyCallback
import channel.DartChannel
import messaging.Messenger
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The webview hosts' messages to Dart through the bridge. */
@RunWith(RobolectricTestRunner::class)
class WebViewBridgeTest {
    private val messenger = Messenger()
    private val registrar = ApiRegistrar(messenger)
    private val api = ProxyApi(registrar)
    private val got = ArrayList<String>()

    init {
        // Four WebViewClient names plus the JavaScriptChannel one make five channels;
        // "WebViewClient.onFormResubmission" is recorded under the label "onFormResubmission".
        for (n in listOf("FormResubmission", "ReceivedSslError", "ReceivedRequestError", "ReceivedHttpError")
            .map { "WebViewClient.on$it" } + "JavaScriptChannel.postMessage")
            messenger.setMessageHandler("dev.flutter.pigeon.webview_flutter_android.$n") { m, _ ->
                got += "${n.substringAfter('.')} ${registrar.codec.decodeMessage(m)}"
            }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun channelMessageReachesDart() {
        val host = JavaScriptChannelHost(api)
        // Registering the host gives it identifier 0, which is the first value of the decoded
        // message.
        registrar.instanceManager.identifierFor(host)
        host.postMessage("hi")
        assertTrue(got.isEmpty())
        idle()
        assertEquals(listOf("postMessage [0,\"hi\"]"), got)
    }

    @Test
    fun clientEventsReachDart() {
        val host = WebViewClientHost(api)
        registrar.instanceManager.identifierFor(host)
        // Arguments are registered as they are first sent, so the view becomes 1, the two messages
        // 2 and 3, the SSL handler 4 and the response 5, while null arguments stay null.
        val view = WebView(RuntimeEnvironment.getApplication())
        host.onFormResubmission(view, Message(), Message())
        host.onReceivedSslError(view, SslErrorHandler(), null)
        host.onReceivedError(view, null, null)
        host.onReceivedHttpError(view, null, WebResourceResponse("text/plain", "", null))
        assertTrue(got.isEmpty())
        idle()
        assertEquals(listOf("onFormResubmission [0,1,2,3]", "onReceivedSslError [0,1,4,null]",
            "onReceivedRequestError [0,1,null,null]", "onReceivedHttpError [0,1,null,5]"), got)
    }

    @Test
    fun unregisteredHostsSendNothing() {
        JavaScriptChannelHost(api).postMessage("hi")
        WebViewClientHost(api).apply {
            onFormResubmission(null, null, null)
            onReceivedSslError(null, null, null)
            onReceivedError(null, null, null)
            onReceivedHttpError(null, null, null)
        }
        idle()
        assertTrue(got.isEmpty())
        // The test expects each of the five calls to log a missing-instance error under
        // PigeonError instead of sending anything.
        assertEquals(5, ShadowLog.getLogsForTag("PigeonError").count { "missing-instance-error" in it.msg })
    }

    @Test
    fun dartErrorAndNoReplyReachTheCallback() {
        val outcomes = ArrayList<Any?>()
        val callback = object : ReplyCallback(0) { override fun accept(outcome: Any?) { outcomes += outcome } }
        // echo replies with the bytes it received, so the decoded reply equals what was sent.
        messenger.setMessageHandler("echo") { m, r -> r.reply(m) }
        for ((name, message) in listOf("echo" to listOf("c", "m", "d"), "echo" to listOf(true), "none" to 1))
            // The expected outcomes are: the three-item list read as an error with code c, message
            // m and details d; the one-item list read as a success; and the null reply from the
            // unhandled "none" channel reported as a channel error.
            DartChannel(messenger, name, registrar.codec, null, 0).send(message, ResultReply(0, callback))
        assertEquals("c: m (d)", (outcomes[0] as Exception).message)
        assertEquals("[true]", "${outcomes[1]}")
        assertTrue("${outcomes[2]}".contains("channel-error"))
    }
}
