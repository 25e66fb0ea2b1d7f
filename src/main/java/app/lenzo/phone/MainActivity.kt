/*
 * Registers, when the activity is created, a handler for Dart's method calls on one fixed channel
 * name, giving that handler the activity itself.
 */
package app.lenzo.phone

import android.app.Activity
import android.os.Bundle
import messaging.Messenger
import scanner.CallbackDispatcher

/** The app's activity: Dart's calls on its channel are handled by CallbackDispatcher. */
class MainActivity : Activity() {
    /** The window brightness from before the first setLight or setDim. */
    var savedBrightness: Float? = null
    /**
     * Each activity instance makes its own messenger, so a re-created activity registers anew.
     */
    val messenger = Messenger()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        messenger.setMethodCallHandler(CHANNEL, CallbackDispatcher(0, this))
    }

    companion object {
        const val CHANNEL = "app.lenzo.phone/native"
    }
}
