/*
 * Closes the frame through the once-only flag before reporting, then passes the result to the
 * result callback as a barcode list.
 */
package scanner

import camerapipeline.FrameProxy
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/** Hands the barcodes found in a frame to the session's result callback. */
class ScanSuccessHandler(
    val session: ScannerSession,
    val frame: FrameProxy,
    val inputImage: InputImage,
    val closed: AtomicBoolean,
    val bitmapRef: Ref.ObjectRef<Any?>
) {
    @Suppress("UNCHECKED_CAST")
    fun handle(result: Any?) {
        ScannerSession.closeFrame(closed, bitmapRef, frame)
        // Only the List type is checked at runtime, not the element type.
        session.resultCallback.onResult(result as List<Barcode>)
    }
}
