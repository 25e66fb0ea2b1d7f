/*
 * Routes many unrelated callback interfaces through one class: every override casts the stored
 * `target` to the one type it expects and, where one method serves several behaviours, branches on
 * `tag`. The paths it covers are camera image arrival and barcode analysis of frames, maintenance
 * transactions on the event-store database, attaching completers to futures, a gzipped JSON POST
 * to a transport backend, billing replies and alternative-billing messages, method-channel calls
 * from the host activity, and zoom. `tag` and `target` are fixed at construction and are the only
 * state. Some paths build further dispatchers or treat `target` as another dispatcher, so calls
 * can pass through two instances.
 */
package scanner

import common.FutureFactory
import common.ServiceStarter
import common.TaggedAction
import common.TaggedRunnable

import camerapipeline.CameraRuntime
import camerapipeline.CountingImageReader
import camerapipeline.FrameInfo
import camerapipeline.FrameProxy

import coroutines.Deferred
import coroutines.Job

import cameracore.BackendResult
import cameracore.CameraStore
import cameracore.ImageAvailableListener
import cameracore.ImageReaderHandle

import util.BillingEncoding
import util.BitmapInverter
import util.CameraLog
import util.DirectExecutor
import util.FrameBitmaps
import util.FutureAdapter
import util.LogGate
import util.PigeonEncoding
import util.TransportLog

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.media.Image
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import android.view.WindowManager

import app.lenzo.phone.MainActivity
import app.lenzo.phone.StreamService

import backend.TransportBackend

import billing.BillingCallback
import billing.BillingCallbackApi
import billing.CallbackReply
import billing.ListResultResponse
import billing.ProductType
import billing.ReplyDelivery
import billing.TextResultResponse
import billing.TokenResultResponse
import billing.UserChoiceDetailsMessage
import billing.UserChoiceProductMessage

import billingclient.BillingOutcome
import billingclient.ChoiceProduct

import builders.MergedBuilder

import callbacks.MessageCallback

import cameraaccess.VoidStep

import com.google.android.gms.internal.ads.UserChoiceDetails
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions
import com.google.mlkit.vision.common.InputImage

import completion.CompletionForwarder

import concurrent.Completer
import concurrent.FutureResolver

import encoding.JsonEncoderContext

import errors.EncodingException

import eventstore.EventStoreImpl

import flutterchannels.MessageReply
import flutterchannels.MethodCall
import flutterchannels.MethodCallHandler
import flutterchannels.MethodResult

import functional.Converter

import functions.TaggedFunction

import futures.AsyncTransform
import futures.FuturePropagation
import futures.ImmediateFuture

import keyevents.KeyEventResponder

import listenable.ListenableResult

import metrics.ClientMetrics
import metrics.DropReason

import model.LogResponse

import requests.BackendRequest

import runnables.TaggedTask

import scanconfig.DetectionSpeed

import scheduling.MetricsCleaner
import scheduling.WorkInitializer

import surfaces.SettableResult
import surfaces.SurfaceOutputEntry

import sync.CriticalSection

import tasks.CompleteListener
import tasks.FailureListener
import tasks.SuccessListener
import tasks.TaskExecutors
import tasks.TaskImpl
import tasks.TaskResult

import transport.TransportContext

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import kotlin.jvm.internal.Ref

import org.json.JSONException
import org.json.JSONObject

/**
 * A dispatcher must be built with a `target` of the type that the later-called method casts to, or
 * that method throws ClassCastException. `tag` only matters in the methods that branch on it.
 */
class CallbackDispatcher(
    val tag: Int,
    val target: Any
) : SuccessListener, FailureListener, CompleteListener, ZoomSuggestionOptions.ZoomCallback, FutureResolver,
    ImageAvailableListener, MethodCallHandler, MessageReply, CriticalSection, AsyncTransform, Converter {
    /**
     * Tag 0 is the form built in analyzeImage, where `target` is a ScanSuccessHandler. Every other
     * tag hands the result to a ResultDispatcher.
     */
    override fun accept(result: Any?) {
        if (tag == 0) (target as ScanSuccessHandler).handle(result) else (target as ResultDispatcher).handle(result)
    }

    /**
     * The future that FutureFactory.create returns is handed back unchanged. No transformation
     * happens here.
     */
    override fun apply(input: Any?): ListenableResult {
        return (target as FutureFactory).create(input)
    }

    /**
     * Tag 8 counts and forwards the image. Any other tag only drains one stray image and discards
     * it.
     */
    override fun onImageAvailable(reader: ImageReaderHandle) {
        if (tag == 8) {
            val imageReader = target as CountingImageReader
            // The count is raised under the reader's own lock so that other threads reading it see
            // a consistent value. deliverImage then runs outside the lock.
            synchronized(imageReader.lock) {
                imageReader.imageCount++
            }
            imageReader.deliverImage(reader)
        } else {
            target as BackendRequest
            try {
                // An IllegalStateException from acquiring is swallowed below, so this listener
                // never passes it on to its caller.
                val image: AutoCloseable? = reader.acquireLatestImage()
                CameraLog.debug(
                    "CaptureNode",
                    "OnImageAvailableListener: mCurrentRequest ID = null, image.isNull = " + (image == null)
                )
                // Closing hands the image's buffer back. An image left open here would stay
                // acquired with nobody to release it.
                if (image != null) {
                    LogGate.check()
                    CameraLog.warn(
                        "CaptureNode",
                        "Discarding ImageProxy which was inadvertently acquired: $image"
                    )
                    image.close()
                }
            } catch (e: IllegalStateException) {
                // Ignored
            }
        }
    }

    /**
     * A null message, or one whose "handled" field cannot be read, leaves `handled` false. The
     * answer goes to the KeyEventResponder held by the inner dispatcher, because this instance's
     * `target` is itself a CallbackDispatcher.
     */
    override fun reply(message: Any?) {
        val dispatcher = target as CallbackDispatcher
        var handled = false
        if (message != null) {
            try {
                handled = (message as JSONObject).getBoolean("handled")
            } catch (e: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
            }
        }
        (dispatcher.target as KeyEventResponder).onKeyEventHandled(handled)
    }

    /**
     * Tag 19 reads drop metrics, 20 purges old events, 21 clears drop counters, and any other tag
     * schedules work. Each database branch runs inside one transaction.
     */
    override fun execute(): Any? {
        when (tag) {
            19 -> {
                val store = target as EventStoreImpl
                val builder = MergedBuilder(15)
                // The builder's fields are reset to empty defaults before the cursor callback gets
                // to fill them.
                builder.window = null
                builder.logSourceMetrics = ArrayList<Any?>()
                builder.globalMetrics = null
                builder.appNamespace = ""
                val metricsMap = HashMap<Any?, Any?>()
                val database: SQLiteDatabase = store.database()
                // endTransaction in the finally block rolls the transaction back whenever
                // setTransactionSuccessful was not reached, for example if the query or the
                // callback throws.
                database.beginTransaction()
                val metrics: ClientMetrics
                try {
                    // The value that withCursor produces from this cursor and the callback is cast
                    // to ClientMetrics and returned.
                    metrics = EventStoreImpl.withCursor(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()
                        ),
                        TaggedCallback(4, store, metricsMap, builder)
                    ) as ClientMetrics
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return metrics
            }

            20 -> {
                val store = target as EventStoreImpl
                // Example: with time() at 1,000,000 and maxEventAgeMs at 100,000 the cutoff is
                // 900,000. Rows with timestamp_ms below that value are counted and then deleted.
                val cutoff = store.clock.time() - store.config.maxEventAgeMs
                val database: SQLiteDatabase = store.database()
                database.beginTransaction()
                val deleted: Int
                try {
                    val args = arrayOf(cutoff.toString())
                    // Counting happens before deleting and inside the same transaction. That way
                    // the per-transport_name counts recorded as MESSAGE_TOO_OLD match exactly the
                    // rows the delete removes.
                    val cursor: Cursor = database.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        args
                    )
                    try {
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val transportName = cursor.getString(1)
                            store.recordDropped(count, DropReason.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        cursor.close()
                    }
                    // The same `args` array is reused so that the delete applies the identical
                    // cutoff. The number of deleted rows is the return value.
                    deleted = database.delete("events", "timestamp_ms < ?", args)
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return deleted
            }

            21 -> {
                val store = (target as MetricsCleaner).store
                val database: SQLiteDatabase = store.database()
                database.beginTransaction()
                try {
                    // Both statements share one transaction: the drop counters are cleared and
                    // last_metrics_upload_ms is set together, or neither change is kept.
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement(
                        "UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.time()
                    ).execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return null
            }

            else -> {
                val initializer = target as WorkInitializer
                // Each TransportContext that the store returns from this transactional read is
                // passed to the scheduler with the fixed arguments 1 and false.
                for (context in initializer.store.inTransaction(TaggedFunction(8)) as Iterable<TransportContext>) {
                    initializer.scheduler.schedule(context, 1, false)
                }
                return null
            }
        }
    }

    /**
     * Each branch keeps the completer somewhere it can be completed later and returns a string
     * that serves only as a descriptive label for the resulting future.
     */
    override fun attachCompleter(completer: Completer): Any? {
        when (tag) {
            6 -> {
                val runtime = target as CameraRuntime
                runtime.lifecycleManager.shutdown()
                // The rotation tracker is torn down only if it was already initialized, so
                // shutdown never creates it just to dispose of it. Inside its lock the listener is
                // disabled, listeners are cleared and the rotation is reset to -1.
                if (runtime.rotationTracker.isInitialized()) {
                    val tracker = runtime.rotationTracker.value
                    synchronized(tracker.lock) {
                        tracker.orientationListener.disable()
                        tracker.listeners.clear()
                        tracker.rotation = -1
                    }
                }
                val store = runtime.cameraStore
                // Under the store lock: if there are no cameras, an existing deinit future is
                // reused, or else the already-completed NULL_FUTURE is used.
                val deinitFuture: ListenableResult = synchronized(store.lock) {
                    if (store.cameras.isEmpty()) {
                        store.deinitFuture ?: ImmediateFuture.NULL_FUTURE
                    } else {
                        // An existing deinit future is reused so that repeated shutdowns share one
                        // future. A new one is built with a tag-10 dispatcher, whose
                        // attachCompleter stores the completer in store.deinitCompleter.
                        val future = store.deinitFuture
                            ?: FutureAdapter.getFuture(CallbackDispatcher(10, store)).also { store.deinitFuture = it }
                        // The cameras are moved to releasingCameras before the map is cleared.
                        // Each camera's release future gets a tag-17 task on the direct executor,
                        // which runs in whatever thread completes that release.
                        store.releasingCameras.addAll(store.cameras.values)
                        for (camera in store.cameras.values) {
                            camera.release().addListener(TaggedTask(store, 17, camera), DirectExecutor.get())
                        }
                        store.cameras.clear()
                        future
                    }
                }
                // The runtime's own completer is handed to a task that runs on runtime.executor
                // once the deinit future finishes. The shutdown future therefore completes only
                // after camera deinit.
                deinitFuture.addListener(TaggedTask(runtime, 9, completer), runtime.executor)
                return "CameraX shutdownInternal"
            }

            10 -> {
                val store = target as CameraStore
                // The completer is set under the same lock that the tag-6 branch holds while it
                // reads and creates the deinit future.
                synchronized(store.lock) { store.deinitCompleter = completer }
                return "CameraRepository-deinit"
            }

            13 -> {
                val future = target as ListenableResult
                FuturePropagation.propagate(false, future, completer, DirectExecutor.get())
                return "nonCancellationPropagating[$future]"
            }

            15 -> {
                val job: Job = target as Deferred
                // When the job completes, CompletionForwarder passes its outcome to the completer.
                job.invokeOnCompletion(CompletionForwarder(completer, 1, job))
                return "Deferred.asListenableFuture"
            }

            16 -> {
                val settable = target as SettableResult
                // The completer is kept on the settable object, so completing that object later
                // completes the future.
                settable.completer = completer
                return "SettableFuture hashCode: " + settable.hashCode()
            }

            else -> {
                (target as SurfaceOutputEntry).closeCompleter = completer
                return "SurfaceOutputImpl close future complete"
            }
        }
    }

    /**
     * Tag 1 runs the barcode scan. Any other tag forwards the frame to the dispatcher held in
     * `target`.
     */
    fun analyzeImage(frame: FrameProxy) {
        when (tag) {
            1 -> {
                val info: FrameInfo = frame.info
                val scanner = target as ScannerSession
                val image: Image? = frame.source.image()
                // A frame without an underlying image is closed at once and never scanned.
                if (image == null) {
                    frame.close()
                } else {
                    val speed = scanner.detectionSpeed
                    val errorCallback = scanner.errorCallback
                    // At NORMAL speed, frames are dropped while waitingForTimeout is set. Setting
                    // the flag and posting the delayed tag-7 runnable on the main looper happen
                    // only for a frame that passes this check.
                    if (speed == DetectionSpeed.NORMAL && scanner.waitingForTimeout) {
                        frame.close()
                    } else {
                        if (speed == DetectionSpeed.NORMAL) {
                            scanner.waitingForTimeout = true
                            Handler(Looper.getMainLooper()).postDelayed(
                                TaggedRunnable(
                                    7,
                                    scanner
                                ), scanner.detectionTimeoutMs
                            )
                        }
                        // `bitmapRef` and `closed` are shared by every exit path and every task
                        // listener, so each of them releases the same frame and inverted bitmap
                        // through closeFrame.
                        val bitmapRef = Ref.ObjectRef<Any?>()
                        val closed = AtomicBoolean(false)
                        val inputImage: InputImage = try {
                            if (scanner.invertImage) {
                                // The intermediate bitmap is recycled in the finally block even if
                                // inversion throws. Only the inverted copy is kept in bitmapRef,
                                // and it is the one handed to InputImage.
                                val bitmap = FrameBitmaps.toBitmap(frame)
                                try {
                                    bitmapRef.element = BitmapInverter.invert(bitmap)
                                } finally {
                                    bitmap.recycle()
                                }
                                InputImage.fromBitmap(bitmapRef.element as Bitmap, info.rotationDegrees())
                            } else {
                                scanner.imageConverter.toInputImage(image, info.rotationDegrees())
                            }
                        } catch (e: Exception) {
                            ScannerSession.closeFrame(closed, bitmapRef, frame)
                            errorCallback.onError(e.localizedMessage ?: e.toString())
                            return
                        }
                        val barcodeScanner = scanner.barcodeScanner
                        // With no barcode scanner present the frame is just closed and no error is
                        // reported.
                        if (barcodeScanner == null) {
                            ScannerSession.closeFrame(closed, bitmapRef, frame)
                        } else {
                            try {
                                val task: TaskResult = barcodeScanner.process(inputImage)
                                val successListener = CallbackDispatcher(
                                    0,
                                    ScanSuccessHandler(scanner, frame, inputImage, closed, bitmapRef)
                                )
                                // All three listeners run on the main-thread executor. Success
                                // goes through a tag-0 dispatcher, whose accept routes to
                                // ScanSuccessHandler, and the complete listener receives the
                                // shared close state as well.
                                val taskImpl = task as TaskImpl
                                val executor = TaskExecutors.MAIN_THREAD
                                taskImpl.addSuccessListener(executor, successListener)
                                taskImpl.addFailureListener(
                                    executor,
                                    ScanFailureListener(scanner, closed, bitmapRef, frame)
                                )
                                taskImpl.addCompleteListener(
                                    executor,
                                    TaggedCallback(0, closed, bitmapRef, frame)
                                )
                            } catch (e: Exception) {
                                ScannerSession.closeFrame(closed, bitmapRef, frame)
                                errorCallback.onError(e.localizedMessage ?: e.toString())
                            }
                        }
                    }
                }
            }

            else -> {
                (target as CallbackDispatcher).analyzeImage(frame)
            }
        }
    }

    /**
     * The payload is POSTed as gzipped JSON and the outcome becomes a BackendResult. Connection
     * and encoding failures come back as status codes rather than exceptions, while IOException
     * from reading the response still propagates.
     */
    @Throws(IOException::class)
    fun sendRequest(request: BackendRequest): BackendResult {
        val backend = target as TransportBackend
        val url = request.url

        val logTag = TransportLog.tag("CctTransportBackend")
        if (Log.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, String.format("Making request to: %s", url))
        }
        val connection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30000 ms, and the read timeout comes from the backend.
        connection.setConnectTimeout(30000)
        connection.setReadTimeout(backend.readTimeout)
        connection.setDoOutput(true)
        // Redirects are not followed automatically. For 301, 302 and 307 the Location URL is
        // returned below, and the caller decides what to do with it.
        connection.setInstanceFollowRedirects(false)
        connection.setRequestMethod("POST")
        connection.setRequestProperty(
            "User-Agent", String.format(
                "datatransport/%s android/",
                "3.1.8"
            )
        )
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")

        val apiKey = request.apiKey
        // The API key header is added only when the request carries a key.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }

        try {
            // The nested use blocks close the GZIP stream before the connection stream, which
            // writes the gzip trailer. The JSON writer is flushed before that close, otherwise
            // buffered characters would never reach the compressor.
            connection.getOutputStream().use { outputStream ->
                val stream: OutputStream = GZIPOutputStream(outputStream)
                stream.use {
                    val holder = backend.encoder
                    val payload = request.payload
                    val writer = BufferedWriter(OutputStreamWriter(stream))
                    val config = holder.config
                    val context = JsonEncoderContext(
                        writer,
                        config.objectEncoders,
                        config.valueEncoders,
                        config.fallbackEncoder,
                        config.ignoreNullValues
                    )
                    context.add(payload)
                    context.finish()
                    context.jsonWriter.flush()
                }
            }
        } catch (e: ConnectException) {
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return BackendResult(500, null, 0L)
        } catch (e: UnknownHostException) {
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return BackendResult(500, null, 0L)
        } catch (e: EncodingException) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return BackendResult(400, null, 0L)
        } catch (e: IOException) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return BackendResult(400, null, 0L)
        }

        // Reading the status may throw IOException, which leaves this method through its @Throws
        // declaration.
        val responseCode = connection.getResponseCode()

        val statusTag = TransportLog.tag("CctTransportBackend")
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        TransportLog.debug(
            "CctTransportBackend",
            "Content-Type: %s",
            connection.getHeaderField("Content-Type")
        )
        TransportLog.debug(
            "CctTransportBackend",
            "Content-Encoding: %s",
            connection.getHeaderField("Content-Encoding")
        )

        if (responseCode == 302
            || responseCode == 301
            || responseCode == 307
        ) {
            val headerField = connection.getHeaderField("Location")
            return BackendResult(responseCode, URL(headerField), 0L)
        }

        // Any other non-200 code is returned without reading the body.
        if (responseCode != 200) {
            return BackendResult(responseCode, null, 0L)
        }

        // The body is decompressed only when Content-Encoding is exactly "gzip". Only
        // nextRequestWaitMillis is taken from the parsed response, so a 200 returns (200, null,
        // that wait).
        val inputStream = connection.getInputStream()
        return inputStream.use {
            val stream: InputStream =
                if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }

            stream.use {
                val reader = BufferedReader(InputStreamReader(stream))
                val nextRequestMillis = LogResponse.fromReader(reader).nextRequestWaitMillis

                return BackendResult(responseCode, null, nextRequestMillis)
            }
        }
    }

    /**
     * Every reply method here converts the BillingOutcome with BillingEncoding.fromResult and
     * hands the message to the callback through ReplyDelivery.
     */
    fun replyUnit(result: BillingOutcome) {
        val callback = target as BillingCallback
        ReplyDelivery.deliver(BillingEncoding.fromResult(result), callback)
    }

    /**
     * The text and token replies carry an empty string next to the encoded result.
     */
    fun replyWithText(result: BillingOutcome) {
        val callback = target as BillingCallback
        ReplyDelivery.deliver(TextResultResponse(BillingEncoding.fromResult(result), ""), callback)
    }

    fun replyWithToken(result: BillingOutcome) {
        val callback = target as BillingCallback
        ReplyDelivery.deliver(TokenResultResponse(BillingEncoding.fromResult(result), ""), callback)
    }

    /**
     * The list is encoded with BillingEncoding.fromList alongside the result.
     */
    fun replyList(result: BillingOutcome, list: List<*>) {
        val callback = target as BillingCallback
        ReplyDelivery.deliver(
            ListResultResponse(BillingEncoding.fromResult(result), BillingEncoding.fromList(list)),
            callback
        )
    }

    fun handleAlternativeBillingPurchase(choice: UserChoiceDetails) {
        val api = target as BillingCallbackApi
        val details = choice.json

        // optString yields an empty string for a missing key. An empty value is turned into null
        // so that the message carries no transaction id.
        var originalTransactionId: String? =
            details.optString("originalExternalTransactionId")
        if (originalTransactionId!!.isEmpty()) {
            originalTransactionId = null
        }
        val transactionToken = details.optString("externalTransactionToken")
        val productList = choice.products
        val products = ArrayList<UserChoiceProductMessage>(productList.size)
        var index = 0
        while (index < productList.size) {
            val product = productList[index] as ChoiceProduct
            index += 1
            val id = product.id
            val offerToken = product.offerToken
            val type = product.type
            products.add(
                UserChoiceProductMessage(
                    id, offerToken,
                    if (type == "inapp") ProductType.INAPP else if (type == "subs") ProductType.SUBS else ProductType.INAPP
                )
            )
        }

        val userChoiceDetails = UserChoiceDetailsMessage(originalTransactionId, transactionToken, products)
        val action = TaggedAction(7)
        // The reply to the channel message is handled by a ResultDispatcher wrapping a tagged
        // action.
        val replyHandler = ResultDispatcher(2, action)
        val messenger = api.messenger
        val codec = BillingCallbackApi.codec.value
        val channel = MergedBuilder(
            messenger,
            "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.userSelectedalternativeBilling",
            codec,
            null,
            13
        )
        // The details are sent on the named channel with the API's codec, and the CallbackReply
        // takes that same channel name with the handler.
        channel.send(
            PigeonEncoding.wrapDetails(userChoiceDetails),
            CallbackReply(
                replyHandler,
                "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.userSelectedalternativeBilling",
                2
            )
        )
    }

    /**
     * The scanner is closed once the task completes, whether it succeeded or failed.
     */
    override fun onComplete(task: TaskResult) {
        val scanner = target as BarcodeScanner
        scanner.close()
    }

    /**
     * The callback receives the localized message, or the exception's toString when there is none.
     */
    override fun onFailure(e: Exception) {
        val callback = target as MessageCallback
        callback.onMessage(e.localizedMessage ?: e.toString())
    }

    /**
     * A null or unrecognised method name falls through to notImplemented. Each handled branch
     * answers with success and then returns.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        val activity = target as MainActivity
        val method: String? = call.method
        if (method != null) {
            var level = 0
            var text: String? = null
            when (method) {
                "thermal" -> {
                    val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                    // Below Android Q, level stays 0 and the answer is "nominal". Example:
                    // THERMAL_STATUS_MODERATE fails the SEVERE test, passes the MODERATE test and
                    // yields "serious".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        level = powerManager.getCurrentThermalStatus()
                    }
                    text =
                        if (level >= PowerManager.THERMAL_STATUS_SEVERE) "critical"
                        else if (level >= PowerManager.THERMAL_STATUS_MODERATE) "serious"
                        else if (level >= PowerManager.THERMAL_STATUS_LIGHT) "fair" else "nominal"
                    result.success(text)
                    return
                }

                "setLight", "setDim" -> {
                    // "on" takes precedence over "dim". If neither argument is present, level
                    // stays 0 and the brightness is restored.
                    val on: Boolean? = call.argument<Boolean>("on")
                    if (on != null) {
                        level = if (on) 1 else 0
                    } else {
                        val dim: Boolean? = call.argument<Boolean>("dim")
                        if (dim != null) {
                            level = if (dim) 1 else 0
                        }
                    }

                    val attributes: WindowManager.LayoutParams = activity.getWindow().getAttributes()
                    if (level != 0) {
                        // The original brightness is saved only once, so repeated setLight/setDim
                        // calls do not overwrite it with 1.0 or 0.01.
                        if (activity.savedBrightness == null) {
                            activity.savedBrightness = attributes.screenBrightness
                        }
                        attributes.screenBrightness = if (method == "setLight") 1.0f else 0.01f
                    } else {
                        val savedBrightness: Float? = activity.savedBrightness
                        // With nothing saved, -1.0 is used, which lets the window follow the
                        // system brightness. The saved value is cleared so that the next dimming
                        // records a fresh original.
                        attributes.screenBrightness = savedBrightness ?: -1.0f
                        activity.savedBrightness = null
                    }
                    activity.getWindow().setAttributes(attributes)
                    result.success(null)
                    return
                }

                "initialLink" -> {
                    val intent: Intent? = activity.getIntent()
                    // The reply is the launching intent's data string, or null when there is no
                    // intent or no data.
                    text = if (intent != null) intent.getDataString() else null
                    result.success(text)
                    return
                }

                "startService" -> {
                    // Missing "title" or "text" arguments fall back to fixed defaults. From
                    // Android O onward, the service is started as a foreground service.
                    val intent = Intent(activity, StreamService::class.java)
                        .putExtra("title", call.argument<String>("title") ?: "Phonecast")
                        .putExtra("text", call.argument<String>("text") ?: "")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ServiceStarter.startForegroundService(activity, intent)
                    } else {
                        activity.startService(intent)
                    }
                    result.success(null)
                    return
                }

                "stopService" -> {
                    activity.stopService(Intent(activity, StreamService::class.java))
                    result.success(null)
                    return
                }
            }
        }

        result.notImplemented()
    }

    /**
     * The reply is false only when no camera exists. A camera without a control still yields true,
     * even though no zoom is applied.
     */
    override fun setZoom(zoomRatio: Float): Boolean {
        val handler = target as ScannerHandler
        return try {
            val scanner = handler.scanner!!
            val camera = scanner.camera ?: throw NoCameraException()
            val control = camera.cameraControl()
            if (control != null) {
                control.setZoomRatio(zoomRatio)
            }
            true
        } catch (ex: NoCameraException) {
            false
        }
    }

    /**
     * The input is passed straight to VoidStep.run, and its result is returned.
     */
    override fun convert(input: Any?): Any? {
        return (target as VoidStep).run(input)
    }
}
