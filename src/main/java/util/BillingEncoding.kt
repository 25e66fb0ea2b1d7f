/*
 * Turns a billing outcome into a map of its code and message, and copies a list unchanged for
 * sending.
 */
package util

import billingclient.BillingOutcome

/** Play Billing's values as the lists and maps sent to Dart. */
object BillingEncoding {
    @JvmStatic
    fun fromResult(result: BillingOutcome): Map<String, Any> =
        mapOf("responseCode" to result.responseCode, "debugMessage" to result.debugMessage)

    /** The list's items go to Dart as they are. */
    @JvmStatic
    fun fromList(list: List<*>): List<Any?> = list.toList()
}
