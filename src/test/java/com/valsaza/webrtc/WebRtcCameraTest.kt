/*
 * Opens fake Camera2 devices through GetUserMediaImpl under Robolectric. It checks that control
 * settings reach the live capture session, that capabilities come from the characteristics, and
 * that the rotation hold rewrites frame rotation by facing. A shadow session records every
 * repeating request and single capture, so assertions read the exact requests sent.
 */
package com.valsaza.webrtc

import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession.CaptureCallback
import android.hardware.camera2.CameraCharacteristics as C
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest as R
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.hardware.camera2.params.MeteringRectangle
import android.os.Handler
import android.os.Looper
import android.util.Range
import android.util.Rational
import android.view.Surface
import android.view.WindowManager
import com.valsaza.webrtc.video.camera.LenzoCameraControl
import com.valsaza.webrtc.video.camera.LenzoRotationHold
import flutterchannels.MethodResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.util.ReflectionHelpers
import org.webrtc.CapturerObserver
import org.webrtc.VideoFrame
import java.time.Duration

/** Cameras opened by GetUserMediaImpl: settings on the live session, capabilities, rotation hold. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WebRtcCameraTest.Recorder::class])
class WebRtcCameraTest {
    /**
     * Runs the shadow's own behaviour first and then records the request, so the session still
     * acts as usual.
     */
    @Implements(CameraCaptureSessionImpl::class)
    class Recorder : ShadowCameraCaptureSessionImpl() {
        @Implementation
        override fun setRepeatingRequest(r: R, c: CaptureCallback?, h: Handler?) = super.setRepeatingRequest(r, c, h).also { sent += "repeat" to r }

        @Implementation
        override fun capture(r: R, c: CaptureCallback?, h: Handler?) = super.capture(r, c, h).also { sent += "capture" to r }
    }

    /**
     * Collects success values, and errors as code and message text; not implemented is ignored.
     */
    class Answer : MethodResult {
        val got = mutableListOf<Any?>()
        override fun success(result: Any?) { got += result }
        override fun error(code: String, message: String?, details: Any?) { got += "$code $message" }
        override fun notImplemented() {}
    }

    /**
     * Shared by every shadow instance and kept across tests, so each test clears it before the
     * calls it checks.
     */
    companion object { val sent = mutableListOf<Pair<String, R>>() }

    private val app = RuntimeEnvironment.getApplication()
    private val frames = mutableListOf<Int>()
    private val media = GetUserMediaImpl(app)
    private val control = LenzoCameraControl(media, app)
    private val main = shadowOf(Looper.getMainLooper())
    private val back = arrayOf<Pair<C.Key<*>, Any>>(C.CONTROL_ZOOM_RATIO_RANGE to Range(0.6f, 8f),
        C.SENSOR_INFO_SENSITIVITY_RANGE to Range(100, 3200), C.SENSOR_INFO_EXPOSURE_TIME_RANGE to Range(1L, 1_000_000_000L),
        C.LENS_INFO_MINIMUM_FOCUS_DISTANCE to 10f, C.CONTROL_MAX_REGIONS_AF to 1, C.SENSOR_INFO_ACTIVE_ARRAY_SIZE to Rect(0, 0, 4000, 3000),
        C.FLASH_INFO_AVAILABLE to true, C.CONTROL_AE_COMPENSATION_STEP to Rational(1, 3),
        C.CONTROL_AE_COMPENSATION_RANGE to Range(-6, 6), C.CONTROL_AE_LOCK_AVAILABLE to true,
        C.REQUEST_AVAILABLE_CAPABILITIES to intArrayOf(C.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR))

    private fun open(id: String, facing: Int, vararg set: Pair<C.Key<*>, Any>): CapturerObserver {
        val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
        (set.toList() + (C.LENS_FACING to facing)).forEach { (k, v) -> shadowOf(chars).set(k as C.Key<Any>, v) }
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera(id, chars)
        // Opens at 640 by 480 and 30 fps; each captured frame's rotation is recorded in frames.
        media.openCamera(id, 640, 480, 30, object : CapturerObserver {
            override fun onCapturerStarted(success: Boolean) {}
            override fun onCapturerStopped() {}
            override fun onFrameCaptured(frame: VideoFrame) { frames += frame.rotation }
        })
        // Opening completes on the main looper, so the looper is idled before the capturer is
        // read.
        main.idle()
        // The capturer's private observer is read by reflection so that tests can feed it frames
        // directly.
        return ReflectionHelpers.getField(media.getCapturerInfo(id).capturer, "capturerObserver")
    }

    @Test
    fun applyReachesTheSession() {
        open("0", C.LENS_FACING_BACK, *back)
        // Opening already sent a repeating request; clearing leaves only the requests made by
        // apply.
        sent.clear()
        val answer = Answer()
        control.apply("0", mapOf("zoom" to 10.0, "exposureMode" to "manual", "iso" to 6400, "shutterSeconds" to 0.1,
            "focusPoint" to listOf(0.2, 0.3), "torch" to true, "whiteBalanceMode" to "manual", "kelvin" to 3000), answer)
        assertEquals(listOf(null), answer.got)
        assertEquals(listOf("repeat", "capture"), sent.map { it.first })
        // The focus point 0.2, 0.3 becomes a rectangle centred at 1200, 2400 of the 4000 by 3000
        // array. That is 0.3, 0.8, so the new x is the old y and the new y is one minus the old x.
        // The rectangle is an eighth of each side, 500 by 375 with weight 999, and its top 2212.5
        // rounds to 2213.
        val (repeat, trigger) = sent.map { it.second }
        // Out-of-range values are clamped, zoom 10 to 8 and ISO 6400 to 3200. 0.1 s becomes
        // 100,000,000 ns for both the exposure time and the frame duration, and 3000 K maps to
        // incandescent white balance.
        assertEquals(listOf(8f, R.CONTROL_AE_MODE_OFF, 3200, 100_000_000L, 100_000_000L, R.FLASH_MODE_TORCH, R.CONTROL_AF_MODE_AUTO,
            MeteringRectangle(950, 2213, 500, 375, 999), R.CONTROL_AWB_MODE_INCANDESCENT, null),
            listOf(R.CONTROL_ZOOM_RATIO, R.CONTROL_AE_MODE, R.SENSOR_SENSITIVITY, R.SENSOR_EXPOSURE_TIME, R.SENSOR_FRAME_DURATION,
                R.FLASH_MODE, R.CONTROL_AF_MODE, R.CONTROL_AF_REGIONS, R.CONTROL_AWB_MODE, R.CONTROL_AF_TRIGGER)
                .map { repeat.get(it).let { v -> if (v is Array<*>) v[0] else v } })
        // The autofocus start goes out as a separate capture; the repeating request carries no
        // trigger.
        assertEquals(R.CONTROL_AF_TRIGGER_START, trigger.get(R.CONTROL_AF_TRIGGER))
    }

    @Test
    fun noSessionOrBadPointIsAnError() {
        open("0", C.LENS_FACING_BACK)
        val (none, bad) = listOf(Answer(), Answer())
        control.apply("9", mapOf(), none)
        control.apply("0", mapOf("focusPoint" to listOf("x", 1)), bad)
        // An unknown camera is answered only after 3000 ms of main-looper time, with a
        // session-unavailable error.
        main.idleFor(Duration.ofMillis(2999))
        assertEquals(listOf<Any>(), none.got)
        main.idleFor(Duration.ofMillis(1))
        assertEquals(listOf("lenzoCamera Camera2 session not available"), none.got)
        // A focus point that is not two numbers is answered with the ClassCastException's text.
        assertEquals("lenzoCamera java.lang.ClassCastException", bad.got.single().toString().substringBefore(':'))
    }

    @Test
    fun capsComeFromTheCharacteristics() {
        open("0", C.LENS_FACING_BACK, *back)
        val answer = Answer()
        control.caps("0", answer)
        // zoomMin reports 1 although the range starts at 0.6. evMin and evMax are -6 and 6 steps
        // times one third, so -2 and 2. No exposure regions or white balance lock were set, so
        // those are false.
        assertEquals(listOf(mapOf("facing" to "back", "torch" to true, "zoomMin" to 1.0, "zoomMax" to 8.0, "focusPoint" to true,
            "exposurePoint" to false, "focusLock" to true, "manualFocus" to true, "isoMin" to 100.0, "isoMax" to 3200.0,
            "shutter" to true, "evMin" to -2.0, "evMax" to 2.0, "exposureLock" to true, "whiteBalanceLock" to false,
            "whiteBalanceKelvin" to true)), answer.got)
    }

    @Test
    fun heldRotationFollowsTheDisplay() {
        val b = open("0", C.LENS_FACING_BACK)
        val f = open("1", C.LENS_FACING_FRONT)
        val v = VideoFrame(null, 90, 0)
        LenzoRotationHold.setHold(false)
        b.onFrameCaptured(v)
        LenzoRotationHold.setHold(true)
        shadowOf(app.getSystemService(WindowManager::class.java)!!.defaultDisplay).setRotation(Surface.ROTATION_90)
        // With the hold on and the display at 90 degrees, the back camera gives 180 and the front
        // camera 0; with the hold off, frames keep 90.
        b.onFrameCaptured(v)
        f.onFrameCaptured(v)
        LenzoRotationHold.setHold(false)
        b.onFrameCaptured(v)
        assertEquals(listOf(90, 180, 0, 90), frames)
    }
}
