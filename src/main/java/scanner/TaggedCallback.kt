/*
 * One class serves as both a task complete listener and a cursor converter, and each method casts
 * the three untyped slots its own way. Neither method reads tag, so the caller must fill the slots
 * to match the interface it calls.
 */
package scanner

import android.database.Cursor
import builders.MergedBuilder
import camerapipeline.FrameProxy
import eventstore.EventStoreImpl
import functional.Converter
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import metrics.ClientMetrics
import metrics.DropReason
import tasks.CompleteListener
import tasks.TaskResult

/**
 * Tag 0, a complete listener: closes the scanned frame (closed, bitmapRef, frame).
 * Tag 4, a cursor converter: the dropped-event rows into ClientMetrics (store, map, builder).
 */
class TaggedCallback(val tag: Int, val first: Any?, val second: Any?, val third: Any?) : CompleteListener, Converter {
    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: TaskResult) {
        ScannerSession.closeFrame(first as AtomicBoolean, second as Ref.ObjectRef<Any?>, third as FrameProxy)
    }

    @Suppress("UNCHECKED_CAST")
    override fun convert(input: Any?): Any? {
        val store = first as EventStoreImpl
        val counts = second as HashMap<Any?, Any?>
        val builder = third as MergedBuilder
        val cursor = input as Cursor
        // Each row is a log source, a drop reason number and a count; a repeated source and reason
        // overwrites the earlier count, so rows a/1/5, a/2/3, b/1/4 give a two reasons and b one.
        while (cursor.moveToNext()) {
            val reasons = counts.getOrPut(cursor.getString(0)) { LinkedHashMap<DropReason, Long>() }
            (reasons as MutableMap<DropReason, Long>)[DropReason.forNumber(cursor.getInt(1))] = cursor.getLong(2)
        }
        for ((logSource, reasons) in counts) {
            builder.logSourceMetrics!!.add(ClientMetrics.LogSourceMetrics(logSource as String, reasons as Map<DropReason, Long>))
        }
        builder.window = store.lastMetricsUploadMs()..store.clock.time()
        return builder.build()
    }
}
