/*
 * A static wrapper over Context.startForegroundService, callable from Java as a plain static
 * method.
 */
package common

import android.content.Context
import android.content.Intent

object ServiceStarter {
    /** Starts a service that must call startForeground once it runs (API 26+). */
    @JvmStatic
    fun startForegroundService(context: Context, intent: Intent) {
        context.startForegroundService(intent)
    }
}
