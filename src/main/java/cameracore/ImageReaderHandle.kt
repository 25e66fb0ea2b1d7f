/*
 * Wraps an ImageReader, passing image requests straight through and calling listeners with this
 * wrapper instead of the raw reader.
 */
package cameracore

import android.media.Image
import android.media.ImageReader
import android.os.Handler

/** An ImageReader as the camera pipeline uses it. */
class ImageReaderHandle(val reader: ImageReader) {
    fun acquireLatestImage(): Image? = reader.acquireLatestImage()

    fun acquireNextImage(): Image? = reader.acquireNextImage()

    fun setOnImageAvailableListener(listener: ImageAvailableListener, handler: Handler?) {
        // A null handler makes ImageReader call back on the calling thread's looper.
        reader.setOnImageAvailableListener({ listener.onImageAvailable(this) }, handler)
    }
}
