/*
 * Holds one scan session's state: the barcode scanner, the detection settings, the camera handle
 * and the two callbacks that results and errors go to. The nested converter wraps a media image
 * and its rotation as an ML Kit InputImage. closeFrame is the shared cleanup that the success,
 * failure and complete callbacks all call.
 */
package scanner

import android.graphics.Bitmap
import android.media.Image
import camerapipeline.FrameProxy
import cameracore.CameraHandle
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import scanconfig.DetectionSpeed

/** A barcode scanning session: its scanner, its settings, its camera and where results go. */
class ScannerSession(val resultCallback: ResultCallback, val errorCallback: ErrorCallback) {
    var barcodeScanner: BarcodeScanner? = BarcodeScanner()
    var detectionSpeed = DetectionSpeed.NORMAL
    var detectionTimeoutMs = 250L
    var invertImage = false
    var waitingForTimeout = false
    var camera: CameraHandle? = null
    val imageConverter = ImageConverter

    fun interface ResultCallback {
        fun onResult(barcodes: List<Barcode>)
    }

    fun interface ErrorCallback {
        fun onError(message: String)
    }

    object ImageConverter {
        fun toInputImage(image: Image, rotationDegrees: Int) = InputImage.fromMediaImage(image, rotationDegrees)
    }

    companion object {
        /** Closes the frame and recycles the inverted bitmap, once only. */
        @JvmStatic
        fun closeFrame(closed: AtomicBoolean, bitmapRef: Ref.ObjectRef<Any?>, frame: FrameProxy) {
            // Only the first caller sharing this flag closes the frame and recycles the bitmap;
            // later calls do nothing, and a null element skips the recycle.
            if (closed.compareAndSet(false, true)) {
                frame.close()
                (bitmapRef.element as Bitmap?)?.recycle()
            }
        }
    }
}
