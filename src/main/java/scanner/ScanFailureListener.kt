/*
 * Closes the frame and recycles any bitmap through the once-only flag first, then hands the error
 * callback the exception's localized message, or its toString when that is null.
 */
package scanner

import camerapipeline.FrameProxy
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import tasks.FailureListener

/** Reports a failed scan to the session's error callback. */
class ScanFailureListener(
    val session: ScannerSession,
    val closed: AtomicBoolean,
    val bitmapRef: Ref.ObjectRef<Any?>,
    val frame: FrameProxy
) : FailureListener {
    override fun onFailure(e: Exception) {
        ScannerSession.closeFrame(closed, bitmapRef, frame)
        session.errorCallback.onError(e.localizedMessage ?: e.toString())
    }
}
