/*
 * Owns a camera store, a caller-given executor, its own single-thread lifecycle executor and a
 * rotation tracker; shutdown returns a future built from a dispatcher given the runtime.
 */
package camerapipeline

import android.content.Context
import cameracore.CameraStore
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import listenable.ListenableResult
import scanner.CallbackDispatcher
import util.FutureAdapter

/** The camera runtime: its cameras, the device rotation it follows, and its executors. */
class CameraRuntime(context: Context, val executor: Executor) {
    /** Runs the runtime's lifecycle work; shut down with the runtime. */
    val lifecycleManager: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Lazy, so orientation updates only start once the tracker is first used.
     */
    val rotationTracker: Lazy<RotationTracker> = lazy { RotationTracker(context) }
    val cameraStore = CameraStore()

    /** Done once every camera has been released. */
    fun shutdown(): ListenableResult = FutureAdapter.getFuture(CallbackDispatcher(6, this))
}
