/*
 * Any tag other than 17 takes the argument as a Completer.
 */
package runnables

import cameracore.CameraStore
import concurrent.Completer

/**
 * Tag 17: a camera of the store is released; after the last one the deinit future completes.
 * Tag 9: the runtime's shutdown completes.
 */
class TaggedTask(val target: Any, val tag: Int, val argument: Any) : Runnable {
    override fun run() {
        if (tag == 17) {
            val store = target as CameraStore
            // Removal and the empty check happen together under the store lock, so cameras
            // released at the same time complete the deinit future only once.
            synchronized(store.lock) {
                store.releasingCameras.remove(argument)
                if (store.releasingCameras.isEmpty()) {
                    store.deinitCompleter?.set(null)
                    store.deinitCompleter = null
                    store.deinitFuture = null
                }
            }
        } else {
            (argument as Completer).set(null)
        }
    }
}
