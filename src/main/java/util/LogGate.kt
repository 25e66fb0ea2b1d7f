/*
 * Asks android.util.Log whether the CameraX tag is enabled at WARN.
 */
package util

import android.util.Log

object LogGate {
    /** Whether the camera's warnings are logged. */
    @JvmStatic
    fun check(): Boolean = Log.isLoggable("CameraX", Log.WARN)
}
