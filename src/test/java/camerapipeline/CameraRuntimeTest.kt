/*
 * Checks three things. The runtime's shutdown waits for every camera release. Future adapters pass
 * values, failures and cancellation through, while a cancelled follower leaves its source alone.
 * The counting image reader and a dispatcher's stray-image path close their images.
 */
package camerapipeline

import android.graphics.PixelFormat
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import cameraaccess.VoidStep
import cameracore.CameraHandle
import cameracore.ImageReaderHandle
import common.FutureFactory
import java.io.IOException
import java.net.URL
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CompletableDeferred
import model.BatchedLogRequest
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import requests.BackendRequest
import scanner.CallbackDispatcher
import surfaces.SettableResult
import surfaces.SurfaceOutputEntry
import util.DirectExecutor
import util.FutureAdapter

/** The camera runtime's shutdown, its future adapters and its image reader. */
@RunWith(RobolectricTestRunner::class)
class CameraRuntimeTest {
    @Test
    fun shutdownIsDoneAfterTheLastRelease() {
        val context = RuntimeEnvironment.getApplication()
        val sensors = shadowOf(context.getSystemService(SensorManager::class.java))
        // The accelerometer gives the rotation tracker a sensor to listen to, so shutdown has a
        // sensor listener to remove.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val runtime = CameraRuntime(context, DirectExecutor)
        val tracker = runtime.rotationTracker.value
        tracker.listeners.add {}
        tracker.rotation = 1
        val releases = ArrayDeque<Runnable>()
        // Each camera's release is queued instead of run, so the test decides when each one
        // finishes.
        repeat(2) { runtime.cameraStore.cameras["$it"] = CameraHandle(releases::add) }
        val first = runtime.shutdown()
        // A second shutdown returns a future that completes together with the first.
        val again = runtime.shutdown()
        assertTrue(runtime.lifecycleManager.isShutdown && tracker.listeners.isEmpty() && sensors.listeners.isEmpty())
        assertEquals(-1, tracker.rotation)
        releases.removeFirst().run()
        assertFalse(first.isDone || again.isDone)
        releases.removeFirst().run()
        assertTrue(first.isDone && again.isDone && runtime.shutdown().isDone)
    }

    @Test
    fun adaptersFollowTheirSources() {
        val settable = SettableResult()
        val entry = SurfaceOutputEntry()
        val deferreds = List(3) { CompletableDeferred<Any?>() }
        // Each follower wraps an adapter that wraps a deferred, so every outcome passes through
        // two adapters.
        val followers = deferreds.map { FutureAdapter.getFuture(CallbackDispatcher(13, FutureAdapter.getFuture(CallbackDispatcher(15, it)))) }
        assertFalse(settable.future.isDone || entry.closeFuture.isDone || followers.any { it.isDone })
        settable.set(1)
        entry.close()
        deferreds[0].complete(3)
        deferreds[1].completeExceptionally(IOException())
        deferreds[2].cancel()
        assertEquals(1, settable.future.get())
        assertEquals(3, followers[0].get())
        // A failed source surfaces as an ExecutionException with the original IOException as its
        // cause.
        assertTrue(assertThrows(ExecutionException::class.java) { followers[1].get() }.cause is IOException)
        assertTrue(entry.closeFuture.isDone && followers[2].isCancelled)
        // A resolver that sets its value at once yields a future already holding 5.
        assertEquals(5, CallbackDispatcher(0, FutureFactory { x -> FutureAdapter.getFuture { it.set(x) } }).apply(5).get())
        var seen: Any? = null
        // convert hands the input to the step and returns null.
        assertNull(CallbackDispatcher(0, VoidStep { seen = it; null }).convert(7))
        assertEquals(7, seen)
    }

    @Test
    fun cancellingAFollowerLeavesItsSourceRunning() {
        val source = SettableResult()
        val follower = FutureAdapter.getFuture(CallbackDispatcher(13, source.future))
        assertTrue(follower.cancel(true))
        // Cancelling the follower leaves the source untouched, and the source can still be set
        // afterwards.
        assertFalse(source.future.isDone)
        source.set(2)
        assertEquals(2, source.future.get())
        assertTrue(follower.isCancelled)
    }

    @Test
    fun imagesAreCountedAndDeliveredAndStrayOnesClosed() {
        val draw = { r: ImageReader -> r.surface.run { unlockCanvasAndPost(lockCanvas(null)) } }
        // With maxImages 1, the second drawn frame can be acquired only after the first image is
        // closed, which the callback does.
        val reader = ImageReader.newInstance(4, 4, PixelFormat.RGBA_8888, 1)
        var got = 0
        val counting = CountingImageReader(ImageReaderHandle(reader), Handler(Looper.getMainLooper())) { got++; it.close() }
        draw(reader)
        draw(reader)
        // Delivery is posted to the main looper, so nothing arrives until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, counting.imageCount)
        assertEquals(2, got)
        val stray = ImageReader.newInstance(4, 4, PixelFormat.RGBA_8888, 1)
        draw(stray)
        // The dispatcher acquires and closes the stray image. Nothing is left to acquire
        // afterwards, and a new frame can then be acquired because the single slot is free again.
        CallbackDispatcher(0, BackendRequest(URL("http://127.0.0.1/"), null, BatchedLogRequest(listOf())))
            .onImageAvailable(ImageReaderHandle(stray))
        assertNull(stray.acquireNextImage())
        draw(stray)
        assertNotNull(stray.acquireNextImage())
    }
}
