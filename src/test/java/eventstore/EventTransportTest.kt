/*
 * Exercises the event store on a real SQLite database under Robolectric, and the upload path
 * against an in-process HTTP server on a free loopback port. The clock is the mutable now field,
 * read through a lambda on each call, so tests set it just before the step whose timestamps they
 * check. Rows are seeded with raw SQL and read back through DatabaseUtils. send() posts a
 * BatchedLogRequest through TransportBackend and returns the BackendResult made from the server's
 * reply. Meanwhile the server records each request's method, API key header and gunzipped body in
 * seen and answers according to the path.
 */
package eventstore

import android.database.DatabaseUtils.queryNumEntries
import android.database.DatabaseUtils.stringForQuery
import backend.TransportBackend
import cameracore.BackendResult
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import metrics.ClientMetrics
import metrics.ClientMetrics.LogSourceMetrics
import metrics.DropReason.MESSAGE_TOO_OLD
import metrics.DropReason.REASON_UNKNOWN
import model.BatchedLogRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import requests.BackendRequest
import scanner.CallbackDispatcher
import scheduling.MetricsCleaner
import scheduling.WorkInitializer
import transport.TransportContext

/** The event store on a real database, and the upload to a local server. */
@RunWith(RobolectricTestRunner::class)
class EventTransportTest {
    /**
     * Time at which the store is built; the first test's metrics window starts here, at 5_000.
     */
    private var now = 5_000L
    private val store = EventStoreImpl(RuntimeEnvironment.getApplication(), { now }, EventStoreImpl.Config(600_000))
    private val db by lazy { store.database() }
    private val seen = ArrayList<String>()
    /**
     * Started lazily, so tests that never call send() open no socket; port 0 lets the system pick
     * a free port.
     */
    private val server by lazy {
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Every request body is read as gzip, so an upload that is not gzipped would fail
            // inside the handler instead of being recorded.
            createContext("/") { x ->
                seen += "${x.requestMethod} ${x.requestHeaders.getFirst("X-Goog-Api-Key")} " + GZIPInputStream(x.requestBody).reader().readText()
                val gz = x.requestURI.path == "/gz"
                // /moved answers 307 with a Location and no body; the expected BackendResult
                // carries that URL, showing the redirect is returned to the caller rather than
                // followed.
                when (x.requestURI.path) {
                    "/moved" -> x.responseHeaders.add("Location", "http://127.0.0.1/next").also { x.sendResponseHeaders(307, -1) }
                    "/busy" -> x.sendResponseHeaders(503, -1)
                    else -> {
                        if (gz) x.responseHeaders.add("Content-Encoding", "gzip")
                        // Length 0 selects chunked streaming, so the body, plain or gzipped, can
                        // be written after the headers.
                        x.sendResponseHeaders(200, 0)
                        (if (gz) GZIPOutputStream(x.responseBody) else x.responseBody).use {
                            // The gzip reply gives the wait as the quoted string "7" and the plain
                            // one as the number 42 beside an extra field, so the reader must
                            // accept both forms and skip unknown keys.
                            it.write((if (gz) "{\"nextRequestWaitMillis\":\"7\"}" else "{\"a\":[1],\"nextRequestWaitMillis\":42}").toByteArray())
                        }
                    }
                }
                x.close()
            }
            start()
        }
    }

    /**
     * By default sends two events, the second with a null field, which the server is expected to
     * see dropped from the JSON.
     */
    private fun send(path: String, key: String? = null, port: Int = server.address.port, events: List<Any?> = listOf(mapOf("e" to 1, "ms" to 10L), mapOf("e" to 2, "x" to null))) =
        CallbackDispatcher(0, TransportBackend(5000)).sendRequest(BackendRequest(URL("http://127.0.0.1:$port$path"), key, BatchedLogRequest(events)))

    @Test
    fun oldEventsAreCountedAndDeletedThenReported() {
        // With now at 1_000_000 and 600_000 passed in the config, the expected results put the
        // cutoff at 400_000: 100, 399_999 and 200 are removed, while 400_000 and 900_000 stay.
        for ((name, ms) in listOf("a" to 100L, "a" to 399_999L, "b" to 200L, "a" to 400_000L, "b" to 900_000L))
            db.execSQL("INSERT INTO events (context_id, transport_name, timestamp_ms) VALUES (1, ?, ?)", arrayOf(name, ms))
        // The expected metrics show how these add up: 'a' keeps 2 under REASON_UNKNOWN and gets 5
        // plus its 2 removed rows, 7, under MESSAGE_TOO_OLD; 'b' gets only its 1 removed row; 'c'
        // keeps 3.
        db.execSQL("INSERT INTO log_event_dropped VALUES ('a', 0, 2), ('a', 1, 5), ('c', 0, 3)")
        now = 1_000_000
        // 3 is the number of rows removed for being too old.
        assertEquals(3, CallbackDispatcher(20, store).execute())
        assertEquals("400000,900000", stringForQuery(db, "SELECT group_concat(timestamp_ms) FROM events", null))
        // The window runs from the store's start time, 5_000, to the current now, 1_000_000.
        assertEquals(
            ClientMetrics(5_000L..1_000_000L, listOf(
                LogSourceMetrics("a", mapOf(REASON_UNKNOWN to 2L, MESSAGE_TOO_OLD to 7L)),
                LogSourceMetrics("b", mapOf(MESSAGE_TOO_OLD to 1L)),
                LogSourceMetrics("c", mapOf(REASON_UNKNOWN to 3L))), null, ""),
            CallbackDispatcher(19, store).execute())
    }

    @Test
    fun cleanerClearsDropCountsAndStampsUpload() {
        db.execSQL("INSERT INTO log_event_dropped VALUES ('a', 1, 5), ('b', 0, 1)")
        now = 70_000
        CallbackDispatcher(21, MetricsCleaner(store)).execute()
        assertEquals(0L, queryNumEntries(db, "log_event_dropped"))
        // Clearing the drop counts also stamps the last upload time with now, 70_000.
        assertEquals("70000", stringForQuery(db, "SELECT group_concat(last_metrics_upload_ms) FROM global_log_event_state", null))
    }

    @Test
    fun eachStoredContextIsScheduled() {
        db.execSQL("INSERT INTO transport_contexts VALUES (1, 'cct', 0), (2, 'log', 2)")
        val scheduled = ArrayList<Any>()
        // The scheduler lambda records each call's three arguments in order, so the expected list
        // shows one call per stored context.
        CallbackDispatcher(0, WorkInitializer(store) { c, n, f -> scheduled.addAll(listOf(c, n, f)) }).execute()
        assertEquals(listOf(TransportContext("cct", 0), 1, false, TransportContext("log", 2), 1, false), scheduled)
    }

    @Test
    fun uploadPostsGzipJsonAndReadsTheWait() {
        // The key given here reaches the X-Goog-Api-Key header; the second call gives none, and
        // the server reads null.
        assertEquals(BackendResult(200, null, 42), send("/", "k"))
        assertEquals(BackendResult(200, null, 7), send("/gz"))
        val json = "{\"logRequest\":[{\"e\":1,\"ms\":10},{\"e\":2}]}"
        // Both bodies show the null field of the second event left out of the JSON.
        assertEquals(listOf("POST k $json", "POST null $json"), seen)
        server.stop(0)
    }

    @Test
    fun redirectOtherCodeRefusedAndUnencodable() {
        assertEquals(BackendResult(307, URL("http://127.0.0.1/next"), 0), send("/moved"))
        assertEquals(BackendResult(503, null, 0), send("/busy"))
        // An event the encoder cannot turn into JSON gives 400 without any request, which is why
        // seen ends up holding only the /moved and /busy entries.
        assertEquals(BackendResult(400, null, 0), send("/", events = listOf(Any())))
        server.stop(0)
        // Binding a socket and closing it yields a port nothing listens on, so the connection is
        // refused and the expected result is 500.
        val closed = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        assertEquals(BackendResult(500, null, 0), send("/", port = closed))
        assertEquals(2, seen.size)
    }
}
