/*
 * Splits a frame into rotation info and an image source; the source forgets its image after
 * closing, so a second close does nothing.
 */
package camerapipeline

import android.media.Image

/** A camera frame: its image and how far it is rotated. Closing it closes the image. */
class FrameProxy(image: Image?, rotationDegrees: Int) : AutoCloseable {
    val info = FrameInfo(rotationDegrees)
    val source = Source(image)

    override fun close() = source.close()

    class Source(private var image: Image?) {
        fun image(): Image? = image

        fun close() {
            image?.close()
            image = null
        }
    }
}
