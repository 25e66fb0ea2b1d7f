/*
 * Holds a frame's rotation in degrees, readable through a method.
 */
package camerapipeline

class FrameInfo(private val rotationDegrees: Int) {
    fun rotationDegrees() = rotationDegrees
}
