/*
 * Stores upload state in a version-1 SQLite database: transport contexts, events tied to a
 * context, drop counts per source and reason, and one row with the last metrics upload time;
 * inTransaction runs work all-or-nothing.
 */
package eventstore

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import functional.Converter
import metrics.DropReason

/** The events waiting for upload, their transport contexts and the counts of dropped events. */
class EventStoreImpl(context: Context, val clock: Clock, val config: Config) :
    SQLiteOpenHelper(context, "events.db", null, 1) {

    fun interface Clock {
        fun time(): Long
    }

    class Config(val maxEventAgeMs: Long)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL REFERENCES transport_contexts(_id), transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, payload BLOB)")
        /**
         * The composite key keeps one counter per log source and reason, which the upsert in
         * recordDropped needs.
         */
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))")
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)")
        /**
         * The single state row is seeded with the clock's time, so lastMetricsUploadMs gives the
         * creation time until the row changes.
         */
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", arrayOf(clock.time()))
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun database(): SQLiteDatabase = writableDatabase

    /** Adds count to the events dropped from the log source for the reason. */
    fun recordDropped(count: Int, reason: DropReason, transportName: String) {
        // An existing counter is added to, not replaced: dropping 3 and then 2 for the same source
        // and reason leaves 5; the reason is stored as its number.
        database().execSQL(
            "INSERT INTO log_event_dropped VALUES (?, ?, ?) ON CONFLICT (log_source, reason) DO UPDATE SET events_dropped_count = events_dropped_count + excluded.events_dropped_count",
            arrayOf(transportName, reason.number, count)
        )
    }

    /**
     * 0 when the state row is missing; withCursor closes the cursor after reading.
     */
    fun lastMetricsUploadMs(): Long =
        withCursor(database().rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state", null)) {
            (it as Cursor).run { if (moveToFirst()) getLong(0) else 0L }
        } as Long

    /** Runs the converter on the database in one transaction. */
    fun inTransaction(converter: Converter): Any? {
        val db = database()
        // If the converter throws, the transaction is never marked successful, so endTransaction
        // rolls it back and the exception still reaches the caller.
        db.beginTransaction()
        try {
            val result = converter.convert(db)
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        /** Runs the converter on the cursor, then closes it. */
        @JvmStatic
        fun withCursor(cursor: Cursor, converter: Converter): Any? = cursor.use { converter.convert(it) }
    }
}
