/*
 * Called when a wrapped image reader has a new image to take.
 */
package cameracore

fun interface ImageAvailableListener {
    fun onImageAvailable(reader: ImageReaderHandle)
}
