/*
 * Feeds hand-built YUV images holding ZXing-drawn QR codes through the scanner session's analyzer,
 * with the stub barcode scanner decoding them, and checks what reaches the result and error
 * callbacks. Each scan wraps an image in a FrameProxy, analyzes it and drains the main looper, so
 * callbacks posted there have run before the assertions. Throttling is driven by Robolectric's
 * main-looper clock through idleFor. Between scans, tests switch the session's detectionSpeed,
 * invertImage, barcodeScanner and camera. Each image counts its close() calls, letting every test
 * check that a frame is released exactly once whatever the outcome.
 */
package scanner

import android.graphics.ImageFormat
import android.media.Image
import android.os.Looper
import callbacks.MessageCallback
import camerapipeline.FrameProxy
import cameracore.CameraHandle
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.nio.ByteBuffer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import scanconfig.DetectionSpeed
import tasks.TaskImpl

/** The scanner session's analyzer, zoom and scanner callbacks on YUV frames holding QR codes. */
@RunWith(RobolectricTestRunner::class)
class ScannerSessionTest {
    /**
     * A packed plane: pixel stride 1 and row stride equal to the given width, so byte i sits at
     * column i % stride of row i / stride.
     */
    class P(bytes: ByteArray, private val stride: Int) : Image.Plane() {
        private val buffer = ByteBuffer.wrap(bytes)
        override fun getRowStride() = stride
        override fun getPixelStride() = 1
        override fun getBuffer() = buffer
    }

    class QrImage(text: String, lightOnDark: Boolean = false) : Image() {
        var closes = 0
        private val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120)
        /**
         * Pixel i is read at x = i % 120, y = i / 120, so the array is row-major; set modules get
         * 0, black, and the rest -1, which is 255 unsigned, with lightOnDark swapping the two.
         */
        private val y = ByteArray(14400) { if (m[it % 120, it / 120] != lightOnDark) 0 else -1 }
        /**
         * The chroma planes are quarter size, 60 x 60 = 3600, as 4:2:0 needs, and hold -128, which
         * is 128 unsigned, the neutral value with no colour.
         */
        private val planes = arrayOf<Plane>(P(y, 120), P(ByteArray(3600) { -128 }, 60), P(ByteArray(3600) { -128 }, 60))
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = 120
        override fun getHeight() = 120
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = planes
        override fun close() { closes++ }
    }

    private val results = ArrayList<List<Barcode>>()
    private val errors = ArrayList<String>()
    /**
     * Results and errors are kept apart so each test can check that the other list stays empty.
     */
    private val session = ScannerSession({ results.add(it) }, { errors.add(it) })

    private fun scan(image: QrImage): QrImage {
        CallbackDispatcher(1, session).analyzeImage(FrameProxy(image, 0))
        // Draining the main looper runs whatever the session posted there before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
        return image
    }

    @Test
    fun qrCodeReachesResultCallbackAndFrameClosesOnce() {
        assertEquals(1, scan(QrImage("frame one")).closes)
        assertEquals(listOf(listOf(Barcode("frame one", "QR_CODE"))), results)
        assertEquals(listOf<String>(), errors)
    }

    @Test
    fun normalSpeedScansOneFramePerTimeout() {
        // Under the default speed the test expects "b", scanned straight after "a", to be dropped
        // but still closed, and "c" to pass only after 250 ms of looper time; UNRESTRICTED then
        // lets "d" through at once.
        scan(QrImage("a"))
        assertEquals(1, scan(QrImage("b")).closes)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        scan(QrImage("c"))
        session.detectionSpeed = DetectionSpeed.UNRESTRICTED
        scan(QrImage("d"))
        assertEquals(listOf("a", "c", "d"), results.map { it.single().rawValue })
    }

    @Test
    fun invertImageFindsLightOnDarkCode() {
        session.detectionSpeed = DetectionSpeed.UNRESTRICTED
        // Without inversion the light-on-dark code yields an empty result list rather than an
        // error; with invertImage set, the same image decodes.
        scan(QrImage("dark", true))
        session.invertImage = true
        assertEquals(1, scan(QrImage("dark", true)).closes)
        assertEquals(listOf(listOf(), listOf(Barcode("dark", "QR_CODE"))), results)
    }

    @Test
    fun noBarcodeScannerClosesFrameSilently() {
        // With no scanner, the frame must still be closed and neither callback fires.
        session.barcodeScanner = null
        assertEquals(1, scan(QrImage("x")).closes)
        assertTrue(results.isEmpty() && errors.isEmpty())
    }

    @Test
    fun setZoomReachesCameraControl() {
        val zoom = CallbackDispatcher(0, ScannerHandler(session))
        // The handle's executor runs work inline, so camera changes take effect at once.
        val camera = CameraHandle { it.run() }
        session.camera = camera
        // setZoom is expected to return true and store the ratio while a camera is set, and to
        // return false once it is cleared.
        assertTrue(zoom.setZoom(2.5f))
        assertEquals(2.5f, camera.cameraControl()!!.zoomRatio)
        session.camera = null
        assertFalse(zoom.setZoom(3f))
    }

    @Test
    fun onCompleteClosesScannerAndOnFailureGivesMessage() {
        // Completing the task is expected to close the barcode scanner, so the next scan sends the
        // closed-detector message to errors while still closing the frame once.
        CallbackDispatcher(0, session.barcodeScanner!!).onComplete(TaskImpl())
        assertEquals(1, scan(QrImage("late")).closes)
        assertEquals(listOf("This detector is already closed!"), errors)
        assertTrue(results.isEmpty())
        val messages = ArrayList<String>()
        // The failure's exception message is expected to reach the MessageCallback unchanged.
        CallbackDispatcher(0, MessageCallback { messages.add(it) }).onFailure(Exception("scan failed"))
        assertEquals(listOf("scan failed"), messages)
    }
}
