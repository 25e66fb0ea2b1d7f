/*
 * Becomes its reader's listener, through a dispatcher, the moment it is made; deliverImage passes
 * the next waiting image to the consumer.
 */
package camerapipeline

import android.media.Image
import android.os.Handler
import cameracore.ImageReaderHandle
import scanner.CallbackDispatcher

/** Counts the images its reader produces and hands each to the consumer. */
class CountingImageReader(val reader: ImageReaderHandle, handler: Handler?, val consumer: (Image) -> Unit) {
    val lock = Any()
    var imageCount = 0

    init {
        reader.setOnImageAvailableListener(CallbackDispatcher(8, this), handler)
    }

    fun deliverImage(reader: ImageReaderHandle) {
        // When no image is waiting, acquireNextImage gives null and the consumer is not called.
        reader.acquireNextImage()?.let(consumer)
    }
}
