/*
 * forNumber never throws: an unknown number such as 7 gives REASON_UNKNOWN.
 */
package metrics

/** Why events were dropped, stored as its number. */
enum class DropReason(val number: Int) {
    REASON_UNKNOWN(0),
    MESSAGE_TOO_OLD(1);

    companion object {
        @JvmStatic
        fun forNumber(number: Int) = entries.firstOrNull { it.number == number } ?: REASON_UNKNOWN
    }
}
