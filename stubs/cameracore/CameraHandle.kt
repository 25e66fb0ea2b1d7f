// Stand-in for a camera device under the camera runtime: it owns the camera's control and releases
// the camera on the executor it was given, completing the release future when done.
package cameracore

import java.util.concurrent.Executor
import listenable.ListenableResult
import util.FutureAdapter

class CameraHandle(private val executor: Executor) {
    private val control = CameraControlImpl()
    var released = false
        private set

    fun cameraControl(): CameraControlImpl? = if (released) null else control

    fun release(): ListenableResult = FutureAdapter.getFuture { completer ->
        executor.execute {
            released = true
            completer.set(null)
        }
        "Release[camera=$this]"
    }
}
