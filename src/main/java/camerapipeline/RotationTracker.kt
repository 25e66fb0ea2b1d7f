/*
 * Starts listening at construction and tells listeners the new display rotation only when it
 * changes.
 */
package camerapipeline

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface

/** Follows the device orientation as a display rotation, telling its listeners of each change. */
class RotationTracker(context: Context) {
    val lock = Any()
    val listeners = ArrayList<(Int) -> Unit>()
    var rotation = -1

    val orientationListener = object : OrientationEventListener(context) {
        override fun onOrientationChanged(orientation: Int) {
            if (orientation == ORIENTATION_UNKNOWN) return
            // The rotation runs opposite to the device angle: 90 gives ROTATION_270, 300 gives
            // ROTATION_90, and 330 and 10 both give ROTATION_0.
            val next = when (orientation) {
                in 45 until 135 -> Surface.ROTATION_270
                in 135 until 225 -> Surface.ROTATION_180
                in 225 until 315 -> Surface.ROTATION_90
                else -> Surface.ROTATION_0
            }
            // Listeners are copied under the lock and called outside it; an unchanged rotation
            // returns from the whole callback here.
            val notify = synchronized(lock) {
                if (next == rotation) return
                rotation = next
                listeners.toList()
            }
            notify.forEach { it(next) }
        }
    }

    init {
        orientationListener.enable()
    }
}
