/*
 * Reads every transport context row, in whatever order the query returns, into TransportContext
 * objects; the input must be an SQLiteDatabase, as inTransaction passes.
 */
package functions

import android.database.sqlite.SQLiteDatabase
import functional.Converter
import transport.TransportContext

/** Tag 8: every stored transport context. */
class TaggedFunction(val tag: Int) : Converter {
    override fun convert(input: Any?): Any? {
        val contexts = ArrayList<TransportContext>()
        (input as SQLiteDatabase).rawQuery("SELECT backend_name, priority FROM transport_contexts", null).use {
            while (it.moveToNext()) contexts.add(TransportContext(it.getString(0), it.getInt(1)))
        }
        return contexts
    }
}
