/*
 * Cameras by id in insertion order, cameras still being released, and the pending deinit future
 * and completer, which TaggedTask changes under lock.
 */
package cameracore

import concurrent.Completer
import listenable.ListenableResult

/** The runtime's cameras by id, and those still being released on shutdown. */
class CameraStore {
    val lock = Any()
    val cameras = LinkedHashMap<String, CameraHandle>()
    val releasingCameras = LinkedHashSet<CameraHandle>()
    var deinitFuture: ListenableResult? = null
    var deinitCompleter: Completer? = null
}
