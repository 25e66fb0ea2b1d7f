/*
 * Drives MainActivity's channel as Dart would. It checks the thermal names, the saving and
 * restoring of brightness, the initial link, the start and stop of the stream service, and that an
 * unknown method answers not implemented.
 */
package app.lenzo.phone

import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import flutterchannels.MethodCall
import flutterchannels.MethodResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

/** Dart's calls on the channel that MainActivity registers. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun call(activity: MainActivity, method: String, vararg args: Pair<String, Any?>): Any? {
        // The sentinel tells a null success apart from no answer at all; reading it right after
        // invokeMethod assumes the reply arrives synchronously.
        var answer: Any? = "none"
        activity.messenger.invokeMethod(MainActivity.CHANNEL, MethodCall(method, mapOf(*args)), object : MethodResult {
            override fun success(result: Any?) { answer = result }
            override fun error(code: String, message: String?, details: Any?) { answer = "error $code" }
            override fun notImplemented() { answer = "not implemented" }
        })
        return answer
    }

    @Test
    fun thermalStatusIsNamed() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("nominal", call(activity, "thermal"))
        val power = shadowOf(activity.getSystemService(PowerManager::class.java))
        // With the default status the answer is nominal; moderate is reported as serious and
        // severe as critical, so the names do not match the platform constants one to one.
        power.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_MODERATE)
        assertEquals("serious", call(activity, "thermal"))
        power.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE)
        assertEquals("critical", call(activity, "thermal"))
    }

    @Test
    fun brightnessIsSavedAndRestored() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Trace: 0.4 is saved when the light goes on and 1.0 shows; dim then sets 0.01; light off
        // restores 0.4 despite the dim; dim off leaves -1, the platform's no-override value.
        activity.window.attributes = activity.window.attributes.apply { screenBrightness = 0.4f }
        call(activity, "setLight", "on" to true)
        assertEquals(1.0f, activity.window.attributes.screenBrightness)
        call(activity, "setDim", "dim" to true)
        assertEquals(0.01f, activity.window.attributes.screenBrightness)
        call(activity, "setLight", "on" to false)
        assertEquals(0.4f, activity.window.attributes.screenBrightness)
        call(activity, "setDim", "dim" to false)
        assertEquals(-1.0f, activity.window.attributes.screenBrightness)
    }

    @Test
    fun initialLinkIsTheIntentData() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://lenzo.app/join/42"))
        val linked = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
        assertEquals("https://lenzo.app/join/42", call(linked, "initialLink"))
        // Without an intent the answer is a null success, not the sentinel.
        assertNull(call(Robolectric.buildActivity(MainActivity::class.java).setup().get(), "initialLink"))
    }

    @Test
    fun streamServiceStartsInTheForegroundAndStops() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        call(activity, "startService", "text" to "On air")
        // Robolectric only records the start, so the test builds and starts the service itself to
        // read its foreground notification.
        val started = shadowOf(activity).nextStartedService
        assertEquals(StreamService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(StreamService::class.java, started).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Phonecast", shadowOf(notification).contentTitle)
        // The title is fixed, while the text comes from the call's argument.
        assertEquals("On air", shadowOf(notification).contentText)
        call(activity, "stopService")
        assertEquals(StreamService::class.java.name, shadowOf(activity).nextStoppedService.component!!.className)
        // An unhandled method answers not implemented rather than an error.
        assertEquals("not implemented", call(activity, "record"))
    }
}
