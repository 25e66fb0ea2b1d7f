/*
 * Works as a runner, not a check: it asserts nothing and only prints each call's outcome. Without
 * a calls property it makes the single call thermal.
 */
package app.lenzo.phone

import android.content.Intent
import android.net.Uri
import flutterchannels.MethodCall
import flutterchannels.MethodResult
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts MainActivity under Robolectric (on a VIEW intent when -Dlink is given) and, as the Dart
 * side, makes the calls in -Dcalls ("method key=value ...; ...") on its channel, printing each.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun run() {
        val link = System.getProperty("link")
        val intent = if (link.isNullOrEmpty()) null else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Calls are split on semicolons, trimmed and stripped of blanks, so a trailing semicolon
        // is harmless.
        for (line in System.getProperty("calls", "thermal").split(';').map(String::trim).filter(String::isNotEmpty)) {
            val method = line.substringBefore(' ')
            // Each value runs lazily up to the next space-separated key= or the line end, so
            // values may hold spaces: text=On air on=true gives text "On air" and on true.
            val args = Regex("(\\w+)=(.*?)(?=\\s+\\w+=|$)").findAll(line.substringAfter(' ', "")).associate { m ->
                val value = m.groupValues[2]
                // Only exactly true or false become booleans; numbers and other text stay strings.
                m.groupValues[1] to (value.toBooleanStrictOrNull() ?: value)
            }
            activity.messenger.invokeMethod(MainActivity.CHANNEL, MethodCall(method, args), object : MethodResult {
                override fun success(result: Any?) = println("$line -> $result")
                override fun error(code: String, message: String?, details: Any?) = println("$line -> error $code: $message")
                override fun notImplemented() = println("$line -> not implemented")
            })
            if (method == "setLight" || method == "setDim") println("  brightness ${activity.window.attributes.screenBrightness}")
            shadowOf(activity).nextStartedService?.let {
                // Robolectric only records the start intent, so the service is created and started
                // here to reach its foreground notification.
                val service = Robolectric.buildService(StreamService::class.java, it).create().startCommand(0, 1).get()
                val notification = shadowOf(service).lastForegroundNotification
                println("  StreamService in the foreground: ${notification != null}, title ${shadowOf(notification).contentTitle}")
            }
            shadowOf(activity).nextStoppedService?.let { println("  StreamService stopped") }
        }
    }
}
