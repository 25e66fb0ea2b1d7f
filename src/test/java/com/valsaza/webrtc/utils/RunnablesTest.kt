/*
 * Checks small wrappers that defer or redirect callbacks, under Robolectric so the main looper can
 * be paused and drained by hand. Calls made on a worker thread must reach their target only after
 * the main looper is idled, and then in call order on that looper. Camera capture callbacks must
 * go to the given executor instead of straight through. ActionRunnable must hand its argument to
 * whichever target it holds, and MarkedExecutor must flag only the task it is running. Every
 * delivery lands in the shared got list, so each expected list also fixes the order.
 */
package com.valsaza.webrtc.utils

import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.hardware.camera2.*
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.os.Looper
import android.view.Surface
import capture.CaptureCallbackAdapter
import com.google.android.gms.internal.ads.FontCallback
import consumers.ItemConsumer
import executors.MarkedExecutor
import flutterchannels.EventSink
import flutterchannels.MethodResult
import items.Item
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import updates.Update
import updates.UpdateReceiver

/** Deferred callbacks, started by the code that posts them. */
@RunWith(RobolectricTestRunner::class)
class RunnablesTest {
    /**
     * Records each delivery in arrival order; JUnit builds a new test instance per test method, so
     * the list always starts empty.
     */
    private val got = ArrayList<Any?>()

    @Test
    fun sinkAndResultDeliverOnTheMainLooper() {
        val main = Looper.getMainLooper()
        val target = object : EventSink, MethodResult {
            // Each entry ends with whether the callback ran on the main looper, so "true" in the
            // expected strings shows the hop away from the worker thread.
            override fun success(event: Any?) { got += "$event ${Looper.myLooper() == main}" }
            override fun error(code: String, message: String?, details: Any?) { got += "$code $message $details ${Looper.myLooper() == main}" }
            override fun notImplemented() {}
        }
        val sink = AnyThreadSink(target)
        // join() makes sure all three calls have returned before the check below, so an empty list
        // means they were queued and have not yet run.
        Thread { sink.success("e"); sink.error("s", "m", 1); AnyThreadResult(target).error("r", "n", null) }.apply { start(); join() }
        assertTrue(got.isEmpty())
        // Draining the paused main looper runs the queued deliveries in the order they were
        // posted.
        shadowOf(main).idle()
        assertEquals(listOf("e true", "s m 1 true", "r n null true"), got)
    }

    @Test
    fun captureCallbacksRunOnTheExecutor() {
        val tasks = ArrayList<Runnable>()
        // tasks::add is the executor: it only stores each task, so nothing reaches the callback
        // until the list is run by hand below.
        val adapter = CaptureCallbackAdapter(tasks::add, object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureCompleted(s: CameraCaptureSession, r: CaptureRequest, t: TotalCaptureResult) { got.add(listOf(s, r, t)) }
            override fun onCaptureFailed(s: CameraCaptureSession, r: CaptureRequest, f: CaptureFailure) { got.add(listOf(s, r, f)) }
            override fun onCaptureSequenceAborted(s: CameraCaptureSession, id: Int) { got.add(listOf(s, id)) }
        })
        val s = Shadow.newInstanceOf(CameraCaptureSessionImpl::class.java)
        val r = Shadow.newInstanceOf(CaptureRequest::class.java)
        val t = Shadow.newInstanceOf(TotalCaptureResult::class.java)
        val f = Shadow.newInstanceOf(CaptureFailure::class.java)
        adapter.onCaptureCompleted(s, r, t)
        adapter.onCaptureFailed(s, r, f)
        adapter.onCaptureSequenceAborted(s, 3)
        assertTrue(got.isEmpty())
        tasks.forEach { it.run() }
        // The test expects the aborted sequence to arrive as -1 rather than the 3 passed in, while
        // the other two callbacks keep their arguments unchanged.
        assertEquals("${listOf(listOf(s, r, t), listOf(s, r, f), listOf(s, -1))}", "$got")
    }

    @Test
    fun actionsReachTheirTargets() {
        val item = object : Item {}
        val update = object : Update {}
        // Each target is a different functional interface, and the test expects the runnable to
        // pass its argument to whichever one it holds.
        ActionRunnable(ItemConsumer { got += it }, 2, item).run()
        ActionRunnable(FontCallback { got += it }, 3, Typeface.DEFAULT).run()
        ActionRunnable(UpdateReceiver { got += it }, 5, update).run()
        assertEquals(listOf(item, Typeface.DEFAULT, update), got)
        // The override records release(), so the test can see that the surface case releases the
        // texture as well as invalidating the surface.
        val texture = object : SurfaceTexture(0) { override fun release() { got += "released" } }
        val surface = Surface(texture)
        ActionRunnable(surface, 6, texture).run()
        assertFalse(surface.isValid)
        assertEquals("released", got.last())
    }

    @Test
    fun markedExecutorFlagsOnlyTheRunningTask() {
        // Runs each task inline on the calling thread, so insideTask can be read from inside the
        // task itself.
        val executor = MarkedExecutor { it.run() }
        executor.execute { got += executor.insideTask.get() }
        // A task that throws must let the exception out of execute.
        assertThrows(IllegalStateException::class.java) { executor.execute { error("x") } }
        assertEquals(listOf(true), got)
        // After the throw the flag is back to null, so it is cleared even when a task fails.
        assertNull(executor.insideTask.get())
    }
}
